/*
 * Runs the folder listing of MainActivity end to end under Robolectric. Each test calls start or
 * startAsFreshProcess to log in and launch, then acts through views: rows of the recycler view,
 * the options sheet, the floating menu, the search bar and the drawer. It then steps the main
 * looper until the listing, a dialog, a toast or a started intent shows the result. Server state
 * is changed directly through post and checked through server.names and server.idOf, so both sides
 * of each job are verified. The main field holds the activity from the latest start and is read by
 * nearly every helper.
 */
package com.zalnenor.opendrive.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.zalnenor.opendrive.AppTestBase;
import com.zalnenor.opendrive.BuildConfig;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.SettingsActivity;
import com.zalnenor.opendrive.fragments.main.FragmentFileSystemListing;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The folder jobs of the main screen, run from the start with a stored login against the API
 * stand-in: browse, page, refresh, search, create, rename, trash, share, the drawer and what the
 * first start asks.
 */
public class FolderJobsTest extends AppTestBase {

    /**
     * Set by start and startAsFreshProcess, so every helper that reads it must run after one of
     * them.
     */
    private MainActivity main;

    /**
     * Root: three folders (one empty, one with 120 files) and two files.
     */
    @Override
    protected String seed() {
        // Builds 120 entries, f0.txt to f119.txt, with a comma before each but the first. 120 is
        // past the first page of 100 checked in the paging test, so a second page of 20 exists.
        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            many.append(i == 0 ? "" : ",").append("{\"name\":\"f").append(i).append(".txt\",\"text\":\"x\"}");
        }
        return "{\"accounts\":[{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\","
                + "\"folders\":[{\"name\":\"Documents\",\"files\":[{\"name\":\"welcome.txt\",\"text\":\"Hello\"},"
                + "{\"name\":\"plan.md\",\"text\":\"-\"},{\"name\":\"Makefile\",\"text\":\"all:\"}]},{\"name\":\"Empty\"},{\"name\":\"Many\",\"files\":[" + many + "]}],"
                + "\"files\":[{\"name\":\"a.pdf\",\"text\":\"%PDF\"},{\"name\":\"notes.md\",\"text\":\"# Notes\"}]}]}";
    }

    //<editor-fold desc="Jobs">
    @Test
    public void browseListsFoldersThenFilesAndOpensAFolderOnTheBackStack() throws IOException {
        start();

        assertEquals(Arrays.asList("Documents", "Empty", "Many", "a.pdf", "notes.md"), rows());
        // The text of notes.md, "# Notes", is 7 bytes, so its info reads "7.00 B" and then a date
        // as a three-letter month, a one- or two-digit day and a four-digit year.
        assertTrue(info("notes.md").matches("7\\.00 B \\w{3} \\d{1,2}, \\d{4}"));
        // The layout's generic icon gives way to the one for the file's type.
        assertNotEquals(R.drawable.ic_ext_generic, shadowOf(((ImageView) row("a.pdf")
                .findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(BuildConfig.ROOT_FOLDER, title());

        open("Documents");
        waitForRow("welcome.txt");
        assertEquals("Documents", title());
        // Two back-stack entries, root and Documents, so one back press returns to the root.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());

        main.onBackPressed();
        waitForRow("notes.md");
        assertEquals(BuildConfig.ROOT_FOLDER, title());

        open("Empty");
        // The empty view is looked up in the fragment now shown, the one for Empty.
        TextView empty = listing().getView().findViewById(R.id.filesystem_listing_emptyview);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("This folder is empty.", empty.getText().toString());

        // The first back returns to the root. The second, with one entry left, finishes the
        // activity instead of popping it.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void scrollingToTheEndOfAHundredItemsLoadsTheNextPage() throws IOException {
        start();
        open("Many");
        waitForRow("f0.txt");
        RecyclerView list = listing().getView().findViewById(R.id.filesystem_listing_recyclerview);
        // Only the first page of 100 is loaded at first.
        assertEquals(100, list.getAdapter().getItemCount());

        // Scrolling to the last loaded position loads the next page, bringing the count to 100 +
        // 20 = 120.
        list.scrollToPosition(99);
        waitFor(() -> list.getAdapter().getItemCount() == 120);
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheServer() throws IOException {
        start();
        // Creates a folder on the server behind the app's back. The idle then shows that the
        // listing does not pick it up without a refresh.
        post("api/v1/folder.json", "{\"session_id\":\"" + session() + "\",\"folder_name\":\"Later\"}");
        idle();
        assertNull(row("Later"));

        // Calls onRefresh directly in place of the swipe gesture.
        listing().onRefresh();
        waitForRow("Later");
        // The refresh spinner must be stopped once the new listing is in.
        assertFalse(((SwipeRefreshLayout) listing().getView()
                .findViewById(R.id.filesystem_listing_swipelayout)).isRefreshing());
    }

    @Test
    public void searchListsMatchesOfTheFolderAndBackClosesTheBarFirst() throws IOException {
        start();
        open("Documents");
        waitForRow("plan.md");

        EditText query = openSearchBar();
        // The hint names the folder being searched.
        assertEquals("Search \"Documents\"", query.getHint().toString());
        query.setText("wel");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both conditions must hold: the title switches to the query, and the matches replace the
        // folder's rows. Of the three Documents files only welcome.txt matches "wel".
        waitFor(() -> "Search \"wel\"".equals(title()) && row("welcome.txt") != null);
        assertEquals(Arrays.asList("welcome.txt"), rows());
        // The floating menu stays hidden while search results are shown.
        assertEquals(View.GONE, main.findViewById(R.id.main_floating_action_menu).getVisibility());

        // With the bar open, back closes only the bar, and the results and their title stay.
        openSearchBar();
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.search_view).getVisibility());
        assertEquals("Search \"wel\"", title());

        // A second back leaves the results for the folder and brings the floating menu back.
        main.onBackPressed();
        waitForRow("plan.md");
        assertEquals("Documents", title());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_floating_action_menu).getVisibility());
    }

    @Test
    public void createFolderFromTheFloatingMenuNeedsANameAndShowsTheNewFolder() throws IOException {
        start();
        MaterialDialog dialog = askForNewFolder();
        // The create button stays disabled while the name is empty.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());

        dialog.getInputEditText().setText("Reports");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        waitForRow("Reports");
        waitFor(() -> shows(main.findViewById(R.id.main_coordinator_layout), "Folder created"));
        // names with "" lists the root as the server holds it.
        assertTrue(server.names(EMAIL, "").contains("Reports"));

        // The snackbar lifts the floating menu above it, and the menu comes back down when it goes.
        View menu = main.findViewById(R.id.main_floating_action_menu);
        // After 500 ms the snackbar is up and the menu sits moved upward (negative Y). After four
        // more seconds it has gone and the translation is exactly 0, as the zero delta demands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(menu.getTranslationY() < 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, menu.getTranslationY(), 0);
    }

    @Test
    public void renameFromTheOptionsSheetKeepsTheFileExtension() throws IOException {
        start();
        MaterialDialog dialog = option("a.pdf", R.id.option_edit);
        // The edit field offers the name without its extension: "a.pdf" gives "a".
        assertEquals("a", dialog.getInputEditText().getText().toString());

        dialog.getInputEditText().setText("final");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        waitForRow("final.pdf");
        // The typed "final" gets ".pdf" back, so the server holds "final.pdf" in a.pdf's place.
        assertEquals(Arrays.asList("Documents", "Empty", "Many", "final.pdf", "notes.md"), server.names(EMAIL, ""));
    }

    @Test
    public void trashFromTheOptionsSheetAfterConfirmingRemovesTheItem() throws IOException {
        start();
        // Trash asks for confirmation first, and its positive button confirms.
        click(option("notes.md", R.id.option_trash).getActionButton(DialogAction.POSITIVE));

        // Requiring a.pdf still present shows that the listing is loaded, not just empty.
        waitFor(() -> row("notes.md") == null && row("a.pdf") != null);
        assertFalse(server.names(EMAIL, "").contains("notes.md"));
    }

    @Test
    public void shareOfAPrivateItemWarnsFirstThenOffersItsLink() throws IOException {
        start();
        MaterialDialog warning = option("a.pdf", R.id.option_share);
        // For a private item the first step is a warning, and no activity has started yet.
        assertEquals(main.getString(R.string.access_warning_message), warning.getContentView().getText().toString());
        assertNull(startedActivity());

        click(warning.getActionButton(DialogAction.POSITIVE));
        // After confirming, a share chooser carries the link: the server URL, "file/" and the
        // item's id.
        assertEquals(server.url() + "file/" + server.idOf(EMAIL, "a.pdf"), sharedLink(startedActivity()));
    }

    @Test
    public void drawerOpensFilesTasksAndSettingsAndHidesRateWithoutPlay() throws IOException {
        start();
        // The navigation icon is the drawer arrow, tinted white.
        assertEquals(Color.WHITE, ((DrawerArrowDrawable) ((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon()).getColor());
        open("Documents");
        waitForRow("welcome.txt");

        // The files item goes back to the root and leaves a single back-stack entry.
        drawer(R.id.drawer_item_files);
        waitForRow("notes.md");
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(BuildConfig.ROOT_FOLDER, title());

        drawer(R.id.drawer_item_tasks);
        Intent tab = startedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The tasks item opens a VIEW intent whose path is /tasks.
        assertEquals("/tasks", tab.getData().getPath());

        drawer(R.id.drawer_item_settings);
        assertEquals(SettingsActivity.class.getName(), startedActivity().getComponent().getClassName());

        // The rate item is hidden in this environment.
        assertEquals(View.GONE, main.findViewById(R.id.drawer_item_rate).getVisibility());
    }

    @Test
    public void firstStartAsksForNotificationsAndTheUpdateCheckFailsQuietlyWithoutPlay() throws Exception {
        Activity permissions = startAsFreshProcess();

        // POST_NOTIFICATIONS is the only permission in the last request.
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(permissions).getLastRequestedPermission().requestedPermissions));
        // The main screen is not finishing, so nothing at first start closes it.
        assertFalse(main.isFinishing());
    }
    //</editor-fold>

    //<editor-fold desc="Rules, branches and errors">
    @Test
    public void renameOfAFolderOrAFileWithoutExtensionTakesTheNameAsTyped() throws IOException {
        start();
        click(row("Documents").findViewById(R.id.item_option));
        // A folder's options sheet hides the download option.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.option_download).getVisibility());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.option_edit));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        // The name contains a dot, yet for a folder nothing is split off as an extension, so it is
        // stored as typed.
        dialog.getInputEditText().setText("Archive.2024");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        waitForRow("Archive.2024");
        assertTrue(server.names(EMAIL, "").contains("Archive.2024"));

        open("Archive.2024");
        waitForRow("Makefile");
        dialog = option("Makefile", R.id.option_edit);
        // Makefile has no dot, so the whole name is offered for editing and the rename adds no
        // extension.
        assertEquals("Makefile", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("Buildfile");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        waitForRow("Buildfile");
        // names with a folder name lists that folder's contents on the server.
        assertTrue(server.names(EMAIL, "Archive.2024").contains("Buildfile"));
    }

    @Test
    public void shareOfAPublicItemOffersItsLinkAtOnce() throws IOException {
        start();
        // folder_is_public "1" makes the new folder public, and the refresh brings it into the
        // listing.
        post("api/v1/folder.json", "{\"session_id\":\"" + session() + "\",\"folder_name\":\"Public\",\"folder_is_public\":\"1\"}");
        listing().onRefresh();
        waitForRow("Public");

        click(row("Public").findViewById(R.id.item_option));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.option_share));
        // A public item skips the warning: the chooser comes at once, with a "folder/" link.
        assertEquals(server.url() + "folder/" + server.idOf(EMAIL, "Public"), sharedLink(startedActivity()));
    }

    @Test
    public void creatingAFolderThatExistsShowsTheServersError() throws IOException {
        start();
        MaterialDialog dialog = askForNewFolder();
        dialog.getInputEditText().setText("Empty");
        click(dialog.getActionButton(DialogAction.POSITIVE));

        // Waits on identity: the name dialog stays the latest until the error dialog replaces it.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("A folder with this name already exists", error.getContentView().getText().toString());
    }

    @Test
    public void openingAFolderRemovedElsewhereShowsTheServersMessage() throws IOException {
        start();
        // Trashes Empty on the server while its row is still shown in the app.
        post("api/v1/folder/trash.json", "{\"session_id\":\"" + session() + "\",\"folder_id\":\""
                + server.idOf(EMAIL, "Empty") + "\"}");

        open("Empty");
        // String.valueOf turns a missing toast text into "null", so the check does not throw
        // before any toast.
        waitFor(() -> "Folder not found".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aPermanentlyDeniedNotificationPermissionLeadsToTheAppSettings() throws Exception {
        Activity permissions = startAsFreshProcess();
        // Answers the pending request with its own request code and a denial.
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        // The denial brings up a dialog whose positive button opens the app-details settings for
        // this package.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.post_notifications), dialog.getContentView().getText().toString());
        click(dialog.getActionButton(DialogAction.POSITIVE));
        Intent settings = startedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    private void start() throws IOException {
        // Logs in before launch so MainActivity opens straight on the listing.
        logIn(EMAIL, PASSWORD);
        main = (MainActivity) launch();
        waitForRow("notes.md");
        // Drops the intents started during startup, so startedActivity sees only those from the
        // test's own actions.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Starts logged in and returns the screen the permission helper opens to ask.
     */
    private Activity startAsFreshProcess() throws Exception {
        logIn(EMAIL, PASSWORD);
        main = (MainActivity) launch();
        // next() returns the activity that main started on launch, here the one asking for the
        // permission.
        return next();
    }

    private FragmentFileSystemListing listing() {
        // Reads the container on each call, so after a back press or a drawer reset it returns the
        // fragment now shown.
        return (FragmentFileSystemListing) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView list = listing().getView().findViewById(R.id.filesystem_listing_recyclerview);
        // Walks only the children the recycler view has laid out, so items beyond them are not
        // listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView list = listing().getView().findViewById(R.id.filesystem_listing_recyclerview);
        // rows and getChildAt walk the same children in the same order, so the index carries over;
        // null when the name is absent.
        int at = rows().indexOf(name);
        return at < 0 ? null : list.getChildAt(at);
    }

    private String info(String name) {
        return ((TextView) row(name).findViewById(R.id.item_info)).getText().toString();
    }

    private void waitForRow(String name) {
        // listing and its view can be null while a fragment is being swapped, so both are checked
        // before row.
        waitFor(() -> listing() != null && listing().getView() != null && row(name) != null);
    }

    private void open(String folder) {
        click(row(folder));
    }

    private String title() {
        // String.valueOf keeps a null title from throwing and makes it compare as "null".
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks and lets the frame pass: ButterKnife's click listeners take one click per frame.
     */
    private void click(View view) {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        idle();
    }

    /**
     * Opens the item's options sheet, picks the option and returns the dialog it shows.
     */
    private MaterialDialog option(String name, int optionId) {
        click(row(name).findViewById(R.id.item_option));
        // The latest dialog is the options sheet just opened.
        click(ShadowDialog.getLatestDialog().findViewById(optionId));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private MaterialDialog askForNewFolder() {
        ((FloatingActionMenu) main.findViewById(R.id.main_floating_action_menu)).open(false);
        click(main.findViewById(R.id.fam_new_folder));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private EditText openSearchBar() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.main_menu_search, 0);
        View bar = main.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The search bar's focused child is the query field.
        return (EditText) bar.findFocus();
    }

    /**
     * Opens the drawer with the toolbar's navigation button (its slide needs frames drawn, which
     * don't come here), then clicks the item, whose action runs 200 ms later.
     */
    private void drawer(int itemId) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child, and the navigation button is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        }
        click(main.findViewById(itemId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private Intent startedActivity() {
        // get removes the intent from the queue, so calls in a row return successive intents, or
        // null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The text of the SEND intent inside a share chooser.
     */
    private static String sharedLink(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
    //</editor-fold>
}

/*
 * Drives the settings screen and the auto-backup screen with Robolectric as a user would, against
 * one seeded account, and checks the results in the server's listings, in real directories under
 * external storage and in WorkManager. Every test starts from openSettings, which logs in,
 * launches the main screen and taps the drawer's Settings; openAutoBackup builds on it by tapping
 * the Auto backup folders row. Folder pickers are answered by pickFolder with
 * FolderDocumentsProvider tree URIs, so the app reads and writes the very directories the test
 * made. The main field keeps the main screen, so a test can go back to its listing after changing
 * a setting. The @After step waits for upload work, so no worker outlives its test.
 */
package com.zalnenor.opendrive.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.util.concurrent.Futures;
import com.zalnenor.opendrive.AppTestBase;
import com.zalnenor.opendrive.AutoBackupActivity;
import com.zalnenor.opendrive.BuildConfig;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.SettingsActivity;
import com.zalnenor.opendrive.network.FolderBackupWorker;
import com.zalnenor.opendrive.network.UploadWorker;
import com.zalnenor.opendrive.util.App;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.documents.FolderDocumentsProvider;

/**
 * Settings opened from the main screen's drawer with a stored login. A tall screen keeps every
 * row of the lists laid out.
 */
@Config(qualifiers = "h1200dp")
public class SettingsTest extends AppTestBase {

    /**
     * Set by openSettings; tests use it to reach the file listing under the settings screen, for
     * example to download after picking a destination.
     */
    protected Activity main;

    @Override
    protected String seed() {
        // Three seeded files whose contents are 3, 3 and 7 bytes ("old", "old", "# Notes"), 13
        // bytes in all, which matches the 13.00 B the settings test expects; kept.jpg and old.txt
        // also let the backup tests check files already on the server.
        return "{\"accounts\":[{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\",\"plan\":\"Pro\","
                + "\"folders\":[{\"name\":\"Pictures\",\"files\":[{\"name\":\"kept.jpg\",\"text\":\"old\"}]},"
                + "{\"name\":\"Documents\",\"files\":[{\"name\":\"old.txt\",\"text\":\"old\"}]}],"
                + "\"files\":[{\"name\":\"notes.md\",\"text\":\"# Notes\"}]}]}";
    }

    /**
     * An upload worker's loop ends up to 300 ms after its last file: it ends in this test, not in
     * the next one's app.
     */
    @After
    public void finishUploads() {
        // allMatch is true on an empty list, so a test that started no upload passes straight
        // through; otherwise it polls until each upload tagged with UploadWorker's name has a
        // finished state.
        waitFor(() -> Futures.getUnchecked(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(UploadWorker.class.getName())).stream().allMatch(work -> work.getState().isFinished()));
    }

    /**
     * Main screen with a stored login, then the drawer's Settings, as a user opens it.
     */
    protected Activity openSettings() throws IOException {
        // Logs in with the seeded credentials before launching, so the main screen opens on the
        // account rather than on a login screen.
        logIn(EMAIL, PASSWORD);
        main = launch();
        main.findViewById(R.id.drawer_item_settings).performClick();
        // Runs 300 ms of the main looper's clock so the drawer's click handling and the start of
        // the settings screen finish before next() is asked for the started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return next();
    }

    /**
     * The list row (a RecyclerView child) that shows this text, once it is on screen.
     */
    protected View row(Activity activity, String text) {
        // A one-slot array lets the lambda hand the found view out, since a lambda may only
        // capture effectively final locals.
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /**
     * A tap, then the main looper runs what it posted (ButterKnife lets the next tap through only
     * then).
     */
    protected static void click(View view) {
        view.performClick();
        // idle() runs only tasks already due on the main looper; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the folder picker the last click started with this directory, as the device's
     * picker does.
     */
    protected void pickFolder(Activity activity, File directory) {
        // peek leaves the request recorded; the assert checks that the last click really asked for
        // a document tree.
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Answers with RESULT_OK and the provider's tree URI for the directory, the form an
        // ACTION_OPEN_DOCUMENT_TREE answer takes.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.treeUri(directory)));
    }

    /**
     * The settings screen loads the account from the server and shows it next to the app version.
     */
    @Test
    public void settingsShowAccountFromServerAndAppVersion() throws IOException {
        Activity settings = openSettings();

        assertEquals(SettingsActivity.class, settings.getClass());
        View screen = settings.getWindow().getDecorView();
        // Polls until everything is shown: the email, the 13-byte usage from the seed, the Pro
        // plan and the version line.
        waitFor(() -> shows(screen, EMAIL) && shows(screen, "13.00 B") && shows(screen, "Pro")
                && shows(screen, "Version 3.55-68"));
    }

    @Test
    public void pickedDestinationGetsASubfolderThatTheNextDownloadFills() throws IOException {
        // Lets tree and document URIs handed to the app resolve to files under the directories
        // this test creates.
        FolderDocumentsProvider.install();
        File picked = new File(Environment.getExternalStorageDirectory(), "Download");
        // The directory must exist when the picker answers; the next test leaves this step out.
        assertTrue(picked.mkdirs());
        Activity settings = openSettings();

        row(settings, "Change downloads destination").performClick();
        pickFolder(settings, picked);

        // Picking alone creates the app's subfolder in the chosen directory, before any download
        // starts.
        assertTrue(new File(picked, BuildConfig.SUBDIRECTORY_NAME).isDirectory());
        // click rather than performClick, so the main looper runs what the tap posted before the
        // sheet's download option is looked up.
        click(row(main, "notes.md").findViewById(R.id.item_option));
        ShadowDialog.getLatestDialog().findViewById(R.id.option_download).performClick();
        File downloaded = new File(picked, BuildConfig.SUBDIRECTORY_NAME + "/notes.md");
        // Waits for bytes, not just for the file to exist.
        waitFor(() -> downloaded.length() > 0);
        assertEquals("# Notes", Files.readString(downloaded.toPath()));
    }

    @Test
    public void pickedDestinationWhereNoSubfolderCanBeMadeIsNotKept() throws IOException {
        FolderDocumentsProvider.install();
        // Gone by the time the picker answers, so the provider cannot make the subfolder in it.
        File picked = new File(Environment.getExternalStorageDirectory(), "Download");
        Activity settings = openSettings();

        row(settings, "Change downloads destination").performClick();
        pickFolder(settings, picked);

        click(row(main, "notes.md").findViewById(R.id.item_option));
        ShadowDialog.getLatestDialog().findViewById(R.id.option_download).performClick();
        // With no usable destination kept, the download asks for a destination again instead of
        // saving.
        waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Select downloads destination"));
    }

    @Test
    public void deletingOfflineFilesEmptiesTheCacheAndKeepsTheAppRunning() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "previews/a.pdf");
        // The file sits in a subfolder of the cache, so the deletion has to clear nested content;
        // both steps must succeed or the setup fails.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        Activity settings = openSettings();

        row(settings, "Delete offline files").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The deletion completes later, so the test polls until the file is gone.
        waitFor(() -> !cached.exists());
        // The settings screen stays open and still shows the account after the cache is emptied.
        assertFalse(settings.isFinishing());
        assertTrue(shows(settings.getWindow().getDecorView(), EMAIL));
    }

    /**
     * Settings, then its Auto backup folders row; the controller lets a test end the screen.
     */
    protected ActivityController<AutoBackupActivity> openAutoBackup() throws IOException {
        // Robolectric records started activities without launching them, so the intent the row
        // started is checked and then built into its own activity.
        click(row(openSettings(), "Auto backup folders"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AutoBackupActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and the first layout; the controller is returned so a
        // test can pause, stop and destroy the screen.
        return Robolectric.buildActivity(AutoBackupActivity.class, intent).setup();
    }

    /**
     * A folder under the external storage directory holding these files (name, then content).
     */
    protected static File folder(String name, String... files) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs is asserted, so the folder must not exist yet; a name such as Camera/sub also
        // makes any missing parent.
        assertTrue(folder.mkdirs());
        // files alternates name and content: ("a", "x", "b", "y") writes file a with x and file b
        // with y; an odd count throws on the last name.
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(new File(folder, files[i]).toPath(), files[i + 1]);
        }
        return folder;
    }

    /**
     * Adds one folder, changes the toggles, reopens the screen to read them back, then removes the
     * folder.
     */
    @Test
    public void backupFoldersAreAddedListedAndRemovedAndTheTogglesAreKept() throws Exception {
        FolderDocumentsProvider.install();
        String empty = "No folders are backed up yet. Tap + to add one.";
        String charges = "Backing up over the mobile network may cause additional charges.";
        ActivityController<AutoBackupActivity> controller = openAutoBackup();
        Activity first = controller.get();
        // With no folder added yet, the screen shows its empty text.
        assertTrue(shows(first.getWindow().getDecorView(), empty));

        click(first.findViewById(R.id.fam_new_folder));
        pickFolder(first, folder("DCIM"));
        // Waits until the new row shows the picked path ending in /DCIM.
        waitFor(() -> ((TextView) first.findViewById(R.id.item_text)).getText().toString().endsWith("/DCIM"));
        assertFalse(shows(first.getWindow().getDecorView(), empty));
        // One tap leaves photos unchecked on the reopened screen, so photos starts checked;
        // documents is never tapped and stays checked.
        click(first.findViewById(R.id.chip_photos));
        click(first.findViewById(R.id.network_switch));
        // Turning the mobile-network switch on shows the charges warning.
        assertTrue(shows(first.getWindow().getDecorView(), charges));
        // Destroys the first screen, so the next one can only get its toggles from what the app
        // kept.
        controller.pause().stop().destroy();

        // A fresh screen from the same intent, built with no saved instance state.
        Activity again = Robolectric.buildActivity(AutoBackupActivity.class, first.getIntent()).setup().get();
        assertFalse(((Checkable) again.findViewById(R.id.chip_photos)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.chip_documents)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.network_switch)).isChecked());
        // The warning is not shown when the switch is already on as the screen opens.
        assertFalse(shows(again.getWindow().getDecorView(), charges));
        // Enqueues the periodic backup, so removing the last folder has work to cancel.
        App.get().startPeriodicBackupWork();
        // The row's option removes the only folder, which brings back the empty text and cancels
        // the periodic work.
        click(again.findViewById(R.id.item_option));
        assertTrue(shows(again.getWindow().getDecorView(), empty));
        assertEquals(WorkInfo.State.CANCELLED, periodic().get(0).getState());
    }

    /**
     * On Wi-Fi, or on the mobile network with the screen's switch turned on, adds the folder
     * through the auto-backup screen and lets the backup work's initial delay pass (WorkManager
     * times it by the real clock, then posts to the main looper).
     */
    protected void backUp(File folder, boolean mobile) throws IOException {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Sets both the legacy NetworkInfo and the active network's capabilities, so the app sees
        // the same network type whichever API it asks.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                mobile ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities network = ShadowNetworkCapabilities.newInstance();
        shadowOf(network).addTransportType(mobile ? NetworkCapabilities.TRANSPORT_CELLULAR : NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(network).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Only Wi-Fi is marked unmetered; on mobile the backup depends on the switch turned on
        // below.
        if (!mobile) shadowOf(network).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), network);
        Activity screen = openAutoBackup().get();
        // The switch goes on before the folder is added, so the work enqueued for the new folder
        // may use the cellular network.
        if (mobile) click(screen.findViewById(R.id.network_switch));

        click(screen.findViewById(R.id.fam_new_folder));
        pickFolder(screen, folder);
        // Waits 4.5 seconds of wall time, because WorkManager times the initial delay by the real
        // clock, then runs 5 seconds of the main looper so the work it posts runs.
        long delay = System.currentTimeMillis() + 4500;
        waitFor(() -> System.currentTimeMillis() > delay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Sorted so the assertions don't depend on the order the server lists names in.
     */
    private List<String> sortedNames(String folder) {
        return server.names(EMAIL, folder).stream().sorted().collect(Collectors.toList());
    }

    /**
     * A Wi-Fi backup of one folder sorts photos into Pictures and documents into Documents, and
     * schedules the next run.
     */
    @Test
    public void backupRunUploadsNewPhotosAndDocumentsIntoTheirFoldersAndSchedulesTheNext() throws Exception {
        FolderDocumentsProvider.install();
        // Two new photos, one PDF and kept.jpg, whose name and content match the seeded
        // Pictures/kept.jpg.
        backUp(folder("DCIM", "photo.jpg", "jpeg bytes", "beach.png", "png bytes", "report.pdf", "pdf bytes",
                "kept.jpg", "old"), false);

        // Three names in Pictures (beach.png, photo.jpg and the seeded kept.jpg, not duplicated)
        // and two in Documents (the seeded old.txt and report.pdf).
        waitFor(() -> server.names(EMAIL, "Pictures").size() == 3 && server.names(EMAIL, "Documents").size() == 2);
        assertEquals(List.of("beach.png", "kept.jpg", "photo.jpg"), sortedNames("Pictures"));
        assertEquals("jpeg bytes", new String(server.fileBytes(EMAIL, "Pictures/photo.jpg")));
        assertEquals(List.of("old.txt", "report.pdf"), sortedNames("Documents"));
        // After the run, the periodic backup is enqueued for the next one.
        waitFor(() -> !periodic().isEmpty());
        assertEquals(WorkInfo.State.ENQUEUED, periodic().get(0).getState());
    }

    /**
     * A mobile-network backup walks into subfolders, skips trashed and unsupported files, and
     * replaces a server file whose size differs.
     */
    @Test
    public void backupOnMobileNetworkWalksSubfoldersSkipsTrashedAndOtherFilesAndComparesSizes() throws Exception {
        FolderDocumentsProvider.install();
        // shot.jpg is new, the .trashed- file and song.mp3 are to be skipped, and old.txt holds 4
        // bytes against the seeded 3.
        File camera = folder("Camera", "shot.jpg", "jpeg", ".trashed-1700000000-gone.jpg", "x", "song.mp3", "mp3",
                "old.txt", "four");
        // A PDF one level down, to show the walk enters subfolders.
        Files.writeString(folder("Camera/sub").toPath().resolve("deep.pdf"), "pdf");
        backUp(camera, true);

        // Waits for the nested PDF and for old.txt's server content to become the 4-byte "four",
        // so the size difference made the app upload it again.
        waitFor(() -> server.names(EMAIL, "Documents").contains("deep.pdf")
                && "four".equals(new String(server.fileBytes(EMAIL, "Documents/old.txt"))));
        // Pictures gains only shot.jpg: the trashed JPEG is left out, and the MP3 lands in neither
        // folder.
        assertEquals(List.of("kept.jpg", "shot.jpg"), sortedNames("Pictures"));
        assertEquals(List.of("deep.pdf", "old.txt"), sortedNames("Documents"));
    }

    /**
     * Infos of the unique work named after FolderBackupWorker; empty until the periodic backup is
     * enqueued.
     */
    private static List<WorkInfo> periodic() {
        return Futures.getUnchecked(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(FolderBackupWorker.class.getName()));
    }
}

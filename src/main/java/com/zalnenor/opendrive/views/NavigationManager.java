/*
 * Connects the main screen's toolbar, navigation drawer, floating action menu, search view and two
 * progress bars, and turns taps on them into fragment changes, activity launches, dialogs or
 * events posted on the app event bus. The constructor binds every view field through ButterKnife
 * first, then builds the drawer toggle and toolbar, then attaches listeners; the later steps
 * dereference the bound fields, so that order is required. A drawer tap stores an index in
 * mDrawerPosition, closes the drawer and schedules startDrawerPosition on the main thread. The
 * current folder id and name, stored by setCurrentFolder, are shared by the search hint and the
 * search submission.
 */
package com.zalnenor.opendrive.views;

import android.content.Intent;
import android.content.UriPermission;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.SettingsActivity;
import com.zalnenor.opendrive.events.EventLaunchCustomTab;
import com.zalnenor.opendrive.events.EventMainCreateNewFolder;
import com.zalnenor.opendrive.events.EventReplaceMainFragment;
import com.zalnenor.opendrive.events.EventShowPicker;
import com.zalnenor.opendrive.fragments.main.FragmentFileSystemListing;
import com.zalnenor.opendrive.network.LogoutManager;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.files.FileProvider;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import timber.log.Timber;

public class NavigationManager implements View.OnClickListener{

    /**
     * Static, so the static showDialogForFilesDeletionPostLogout can reach it; every new instance
     * overwrites the one activity all instances share.
     */
    private static AppCompatActivity mActivity;
    public ActionBarDrawerToggle mActionBarDrawerToggle;
    /**
     * Folder id and name stay null until setCurrentFolder is called; the search listeners read
     * them at the moment they run.
     */
    private String mCurrentFolderId;
    private String mCurrentFolderName;

    /**
     * Determinate bar driven by setUploadProgress; enableUploadProgressBar always gives it the
     * opposite visibility of mUploadProgressBar.
     */
    @BindView(R.id.main_progress_materialprogressbar)
    MaterialProgressBar mProgressProgressBar;
    @BindView(R.id.main_upload_materialprogressbar)
    MaterialProgressBar mUploadProgressBar;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.main_drawer_layout)
    public DrawerLayout mDrawerLayout;
    @BindView(R.id.drawer_item_files)
    TextView mDrawerItemFiles;
    @BindView(R.id.drawer_item_tasks)
    TextView mDrawerItemTasks;
    @BindView(R.id.drawer_item_settings)
    TextView mDrawerItemSettings;
    @BindView(R.id.drawer_item_rate)
    TextView mDrawerItemRate;
    @BindView(R.id.drawer_item_logout)
    TextView mDrawerItemLogout;

    @BindView(R.id.main_floating_action_menu)
    FloatingActionMenu mFloatingActionMenu;
    @BindView(R.id.fam_new_folder)
    FloatingActionButton mFabFolder;
    @BindView(R.id.fam_new_photo_camera)
    FloatingActionButton mFabCamera;
    @BindView(R.id.fam_new_photo_gallery)
    FloatingActionButton mFabGallery;
    @BindView(R.id.fam_upload_file)
    FloatingActionButton mFabUploadFile;

    @BindView(R.id.search_view)
    public MaterialSearchView mSearchView;

    public NavigationManager(AppCompatActivity activity) {
        mActivity = activity;

        // Looks up every @BindView field in the activity's layout; initializeNavigationDrawer and
        // setViewBehaviour both use these fields, so binding must come first.
        ButterKnife.bind(this, activity);
        initializeNavigationDrawer();
        setViewBehaviour();
    }

    private void setViewBehaviour() {
        mDrawerItemFiles.setOnClickListener(mDrawerClickListener);
        mDrawerItemTasks.setOnClickListener(mDrawerClickListener);
        mDrawerItemSettings.setOnClickListener(mDrawerClickListener);
        mDrawerItemRate.setOnClickListener(mDrawerClickListener);
        // The rate item's visibility is decided once here from App.calificar; it is not re-checked
        // later.
        if(App.calificar.getDontShowAgain()){
            mDrawerItemRate.setVisibility(View.GONE);
        }else{
            mDrawerItemRate.setVisibility(View.VISIBLE);
        }
        mDrawerItemLogout.setOnClickListener(mDrawerClickListener);

        // The cast below assumes the menu's parent is a CoordinatorLayout; with any other parent
        // the params are of another type and the cast throws ClassCastException.
        mFloatingActionMenu.setClosedOnTouchOutside(true);
        ((CoordinatorLayout.LayoutParams) mFloatingActionMenu.getLayoutParams()).setBehavior(new FloatingActionMenuBehaviour());

        mFabFolder.setOnClickListener(mFloatingActionMenuClickListener);
        mFabCamera.setOnClickListener(mFloatingActionMenuClickListener);
        mFabGallery.setOnClickListener(mFloatingActionMenuClickListener);
        mFabUploadFile.setOnClickListener(mFloatingActionMenuClickListener);

        mSearchView.setOnQueryTextListener(mSearchQueryTextListener);
        mSearchView.setOnSearchViewListener(mSearchViewListener);
    }

    /**
     * Logs the stored login response as JSON, the fragment back stack, and each persisted URI
     * permission with its document name.
     */
    private void logDebugInfo(View view) {
        Timber.d("Login: %s", new Gson().toJson(App.prefs.getLoginResponse()));
        printBackstack();

        for (UriPermission uriPermission : mActivity.getContentResolver()
                .getPersistedUriPermissions()) {
            Timber.d(DocumentFile.fromTreeUri(mActivity, uriPermission.getUri()).getName() + ": " + uriPermission);
        }
    }

    private void initializeNavigationDrawer() {
        // The app name string is used as both the open and the close description; the overrides
        // only forward to super.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, R.string
                .app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };

        // syncState sets the toggle icon to the drawer's current state, and registering it as a
        // listener keeps the icon in step with later slides.
        mActionBarDrawerToggle.syncState();
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);

        // setSupportActionBar must run before getSupportActionBar, which returns null while no
        // action bar is set.
        mActivity.setSupportActionBar(mToolbar);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void toggleNavigationDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Returns true only when it actually closed the drawer, so a caller can stop at the first
     * panel it closed; the two methods below follow the same pattern for the search view and the
     * menu.
     */
    public boolean closeNavigationDrawerIfOpen() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return true;
        }

        return false;
    }

    public boolean closeSearchViewIfOpen() {
        if (mSearchView.isSearchOpen()) {
            mSearchView.closeSearch();
            return true;
        }

        return false;
    }

    public boolean closeFloatingActionMenuIfOpen() {
        if (mFloatingActionMenu.isOpened()) {
            mFloatingActionMenu.close(true);
            return true;
        }

        return false;
    }

    public void enableFam(boolean enabled) {
        // The menu is closed before it is hidden so it does not come back open the next time it is
        // made visible; GONE also removes it from layout.
        if (!enabled && mFloatingActionMenu.isOpened()) {
            mFloatingActionMenu.close(true);
        }

        mFloatingActionMenu.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Index of the last tapped drawer item, 0 to 4, or -1 before any tap; the delayed task reads
     * the field when it runs, not when it is scheduled.
     */
    int mDrawerPosition = -1;

    /**
     * Each button maps to one action, and the menu is closed afterwards whichever button was
     * pressed.
     */
    private final View.OnClickListener mFloatingActionMenuClickListener = new
            View.OnClickListener
            () {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.fam_new_photo_camera:
                            openCamera();
                            break;
                        case R.id.fam_new_folder:
                            App.eventBus.post(new EventMainCreateNewFolder());
                            break;
                        case R.id.fam_new_photo_gallery:
                            openGallery();
                            break;
                        case R.id.fam_upload_file:
                            openFile();
                            break;
                    }

                    mFloatingActionMenu.close(true);

                }
            };

    /**
     * The three picker requests differ only in the type constant carried by EventShowPicker.
     */
    private void openFile() {
        App.eventBus.post(EventShowPicker.newBuilder()
                .withType(EventShowPicker.PICK_FILE)
                .build());
    }

    private void openGallery() {
        App.eventBus.post(EventShowPicker.newBuilder()
                .withType(EventShowPicker.PICK_PHOTO)
                .build());
    }

    private void openCamera() {
        App.eventBus.post(EventShowPicker.newBuilder()
                .withType(EventShowPicker.PICK_CAMERA)
                .build());
    }

    /**
     * Only the five drawer items get this listener; an unknown id leaves mDrawerPosition at its
     * previous value.
     */
    private final View.OnClickListener mDrawerClickListener = view -> {

        switch (view.getId()) {
            case R.id.drawer_item_files:
                mDrawerPosition = 0;
                break;
            case R.id.drawer_item_tasks:
                mDrawerPosition = 1;
                break;
            case R.id.drawer_item_settings:
                mDrawerPosition = 2;
                break;
            case R.id.drawer_item_rate:
                mDrawerPosition = 3;
                break;
            case R.id.drawer_item_logout:
                mDrawerPosition = 4;
                break;
            default:
                break;
        }

        closeNavigationDrawer();

        // The 200 ms delay lets the drawer's close animation start before the chosen screen,
        // activity or dialog appears.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> startDrawerPosition(mDrawerPosition), 200);

    };

    @Override
    public void onClick(View view) {
    }

    private void closeNavigationDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Start drawer position
     *
     * @param position Drawer position
     */
    public void startDrawerPosition(int position) {
        // Positions match the indices set in mDrawerClickListener; any other value does nothing.
        switch (position) {
            case 0:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the root listing
                // added next is the only back stack entry.
                mActivity.getSupportFragmentManager().popBackStackImmediate(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                App.get().changeScreen(EventReplaceMainFragment.newBuilder()
                        .withFragment(FragmentFileSystemListing.newInstance("0", "Open Drive", "0"))
                        .withAddToBackStack(true)
                        .build());
                break;
            case 1:
                openTasks();
                break;
            case 2:
                mActivity.startActivity(new Intent(mActivity,
                        SettingsActivity.class));
                break;
            case 3:
                Timber.d("Rate me drawer click");
                App.get().rateMe(mActivity);
                break;
            case 4:
                // Confirming shows an indeterminate progress dialog and starts the logout; the
                // callback opens the file-deletion question and then dismisses that progress
                // dialog.
                Helper.getLogoutDialogBuilder(mActivity)
                        .onPositive((dialog, which) -> {
                            MaterialDialog logoutDialog = Helper.getThemedDialogBuilder(mActivity)
                                    .content("Logging out...")
                                    .progress(true, 0)
                                    .build();
                            logoutDialog.show();
                            LogoutManager.newBuilder()
                                    .withLogoutCallback(() -> {
                                        showDialogForFilesDeletionPostLogout();
                                        logoutDialog.dismiss();
                                    })
                                    .withContext(mActivity)
                                    .build()
                                    .start();
                        })
                        .build()
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Not cancelable, so the user must pick a button; both buttons clear stored data, finish the
     * activity and restart the app, and only the positive one first deletes the app's offline
     * files.
     */
    private static void showDialogForFilesDeletionPostLogout() {
        new MaterialDialog.Builder(mActivity)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(R.string.do_you_wish_to_delete_files)
                .positiveText(R.string.delete)
                .onPositive((dialog, which) -> {
                    FileProvider.with(mActivity).deleteAppOfflineFiles();
                    App.prefs.clearData();
                    dialog.dismiss();
                    mActivity.finish();
                    App.get().restartApplication(mActivity);
                })
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> {
                    App.prefs.clearData();
                    dialog.dismiss();
                    mActivity.finish();
                    App.get().restartApplication(mActivity);
                })
                .build()
                .show();
    }

    /**
     * Stores the folder that search is scoped to and that the search hint names.
     */
    public void setCurrentFolder(String currentFolderId, String currentFolderName) {
        mCurrentFolderId = currentFolderId;
        mCurrentFolderName = currentFolderName;
    }

    private final MaterialSearchView.SearchViewListener mSearchViewListener = new
            MaterialSearchView.SearchViewListener() {
                @Override
                public void onSearchViewShown() {
                    Timber.d("onSearchViewShown");

                    // The hint is built each time search opens, so it names whatever folder was
                    // set last.
                    mSearchView.setHint("Search " + Helper.surroundWithDoubleQuotes
                            (mCurrentFolderName));
                }

                @Override
                public void onSearchViewClosed() {
                    Timber.d("onSearchViewClosed");
                }
            };

    private final MaterialSearchView.OnQueryTextListener mSearchQueryTextListener = new
            MaterialSearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The search is closed and its focus dropped before the results listing is
                    // shown; returning true marks the submit as handled.
                    mSearchView.closeSearch();
                    mSearchView.clearFocus();
                    App.get().goToScreen(EventReplaceMainFragment.newBuilder()
                            .withFragment(FragmentFileSystemListing.newSearch(mCurrentFolderId,
                                    mCurrentFolderName, query))
                            .withAddToBackStack(true)
                            .build());

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the search view's default handling.
                    return false;
                }
            };

    public void printBackstack() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // Logs one line per back stack entry with the total count and the entry's index, then a
        // separator line.
        for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
            String printedLine = Helper.printBackstackEntry(fm.getBackStackEntryAt(entry));
            Timber.d("Count: " + fm.getBackStackEntryCount() + ", current: " + entry + ", " +
                    printedLine);
        }

        Timber.d("////////////////////////////////////////////\n\n\n");
    }

    public void enableUploadProgressBar(boolean enabled) {
        // The two bars are exclusive: true shows the upload bar and hides the progress bar, false
        // does the reverse.
        mUploadProgressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mProgressProgressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    public void setUploadProgress(int progress) {
        // Progress only rises: with the bar at 40, a call with 35 is ignored and one with 60 sets
        // 60, so a new upload needs resetUploadProgress or prepareForUploadProgress to start again
        // from 0.
        if(progress > mProgressProgressBar.getProgress()) {
            mProgressProgressBar.setProgress(progress);
            Timber.d(progress + "%");
        }
    }

    public void prepareForUploadProgress() {
        mProgressProgressBar.setProgress(0);
        mProgressProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideAllProgressBars() {
        // Resets the value as well as hiding, so the next upload starts from 0.
        mProgressProgressBar.setProgress(0);
        mProgressProgressBar.setVisibility(View.GONE);
        mUploadProgressBar.setVisibility(View.GONE);
    }

    public void resetUploadProgress() {
        mProgressProgressBar.setProgress(0);
    }

    private static void openTasks() {
        // Opens a fixed web page by posting a custom tab event instead of starting a browser
        // directly.
        openUrl("https://www.opendrive.com/tasks");
    }

    private static void openUrl(String url) {
        App.eventBus.post(EventLaunchCustomTab.newBuilder()
                .withUrl(url)
                .build());
    }
}

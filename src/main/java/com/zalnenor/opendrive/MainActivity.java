/*
 * Runs the app's main screen: fragments, navigation UI, and the download and upload flows, mostly
 * in reaction to event-bus events. NavigationManager (built first in onCreate) handles the drawer,
 * search view, floating menu and progress bars for every handler. A download starts from
 * EventStartFileDownload. It can be parked while the user picks a folder and resumed in
 * onActivityResult, then goes through downloadToCustomSubdirectory to downloadFile. One Retrofit
 * call is held in mDownloadRequest, so only one download runs at a time. Uploads go to
 * WorkManager, and the uploading flag blocks new ones until EventUploadDone. mActive limits
 * progress UI updates to the started window.
 */
package com.zalnenor.opendrive;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalnenor.opendrive.events.EventDownloadProgress;
import com.zalnenor.opendrive.events.EventEnableFam;
import com.zalnenor.opendrive.events.EventFileUriPermissionBad;
import com.zalnenor.opendrive.events.EventLaunchCustomTab;
import com.zalnenor.opendrive.events.EventMainProgress;
import com.zalnenor.opendrive.events.EventMainScreenConfig;
import com.zalnenor.opendrive.events.EventNewFileUpload;
import com.zalnenor.opendrive.events.EventRateMe;
import com.zalnenor.opendrive.events.EventReplaceMainFragment;
import com.zalnenor.opendrive.events.EventStartFileDownload;
import com.zalnenor.opendrive.events.EventStartFileUpload;
import com.zalnenor.opendrive.events.EventUnauthorized;
import com.zalnenor.opendrive.events.EventUpdateCurrentFolder;
import com.zalnenor.opendrive.events.EventUploadDone;
import com.zalnenor.opendrive.events.EventUploadErrorMessage;
import com.zalnenor.opendrive.events.EventUploadProgress;
import com.zalnenor.opendrive.fragments.main.FragmentFileSystemListing;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.UploadWorker;
import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.CustomEventUtil;
import com.zalnenor.opendrive.util.FileTypeUtil;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.ParentActivity;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.views.NavigationManager;
import com.zalnenor.opendrive.views.ProgressLayout;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MainActivity extends ParentActivity implements FragmentManager.OnBackStackChangedListener {

  /**
   * Request code for the immediate Play update flow. When the result for it is anything other than
   * RESULT_OK, onActivityResult closes the task's activities.
   */
  public static final int UPDATE_REQUEST_CODE = 1263;
  /**
   * Assigned in checkAppUpdates and used again inside its success listener to start the flow.
   */
  private AppUpdateManager appUpdateManager;
  @BindView(R.id.main_progress)
  ProgressLayout mProgressLayout;
  /**
   * A download request parked while the user is asked to choose a download folder. The
   * SELECT_DEFAULT_DIRECTORY result in onActivityResult resumes it, and it is then cleared.
   */
  EventStartFileDownload eventToProceedWith = null;
  /**
   * Read when the CREATE_FILE_REQUEST_CODE result arrives. Its file is written to the Uri
   * returned in that result's data.
   */
  EventStartFileDownload eventToProceedWithAfterFilePicked = null;
  /**
   * Created in onCreate before the first fragment event is posted, because
   * onEvent(EventReplaceMainFragment) calls it right away.
   */
  private NavigationManager mNavigationManager;
  /**
   * The single download in flight. While it is non-null, new download events get a snackbar
   * instead. The completion paths reset it to null, and onDestroy cancels it.
   */
  private Call<ResponseBody> mDownloadRequest;
  /**
   * True only between onStart and onStop. Progress and rate-me events, and the progress reset of
   * upload-done events, are ignored outside that window.
   */
  private boolean mActive = false;
  /**
   * Set when upload work is enqueued. It is cleared by EventUploadDone.
   */
  private boolean uploading = false;
  /**
   * Gets every activity result first in onActivityResult. It also finds, creates, writes, deletes
   * and opens the documents used by downloads.
   */
  private FileHelper fileHelper;
  /**
   * Built once on the first bad-Uri event and reused, so repeated events show at most one dialog.
   */
  private MaterialDialog badUriPermissionDialog;
  /**
   * Created lazily on the first unauthorized event and shown again on later ones.
   */
  private MaterialDialog mUnauthorizedStatusDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    mNavigationManager = new NavigationManager(this);

    //register back stack changed listener
    getSupportFragmentManager().addOnBackStackChangedListener(this);

    // Asks only on a fresh start, not when the activity is recreated from saved state, so rotation
    // does not prompt again.
    if (savedInstanceState == null) {
      checkNotificationPermission();
    }
    fileHelper = FileHelper.with(this.getApplicationContext());

    checkAppUpdates();

    App.calificar.increaseLaunchCount();

    // Every onCreate posts the root listing for folder "0" with addToBackStack. That makes the
    // back stack hold one entry at the root, which is what onBackPressed checks before calling
    // finish.
    App.get().goToScreen(EventReplaceMainFragment.newBuilder()
        .withFragment(FragmentFileSystemListing.newInstance("0", "Open Drive", "0"))
        .withAddToBackStack(true)
        .build());
  }

  /**
   * Asks Play for update info asynchronously. Only when an update is available and the IMMEDIATE
   * type is allowed does it start the blocking flow, whose result comes back to onActivityResult
   * as UPDATE_REQUEST_CODE. A failure to send the intent is only printed.
   */
  private void checkAppUpdates() {
    appUpdateManager = AppUpdateManagerFactory.create(this);
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
      if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
          && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
        try {
          appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    mActive = true;
  }

  @Override
  protected void onStop() {
    // Cleared before super.onStop, so no gated handler acts on a stopping activity.
    mActive = false;
    super.onStop();
  }

  /**
   * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices ask
   * nothing. Only a permanent denial leads to the settings dialog. Errors from Dexter are ignored.
   */
  private void checkNotificationPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      Dexter.withContext(this)
          .withPermission(Manifest.permission.POST_NOTIFICATIONS)
          .withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
              Timber.d("onPermissionGranted");
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
              Timber.d("onPermissionDenied");
              //check for permanent denial of permission
              if (response.isPermanentlyDenied()) {
                showSettingsDialog(getString(R.string.post_notifications));
              }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
              Timber.d("onPermissionRationaleShouldBeShown");
              // Goes on with the system prompt without showing any rationale UI.
              token.continuePermissionRequest();
            }
          }).withErrorListener(error -> {
          })
          .check();
    }
  }

  /**
   * Runs on the main thread. It closes search first, then swaps main_container's fragment with
   * slide animations. If the event asks, it adds the transaction to the back stack under the
   * event's name.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventReplaceMainFragment event) {
    mNavigationManager.closeSearchViewIfOpen();

    String name = event.getNameForBackstack();
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    setupAnimations(fragmentTransaction);
    fragmentTransaction.replace(R.id.main_container, event.getFragment());

    if (event.isAddToBackStack()) {
      fragmentTransaction.addToBackStack(name);
    }

    // Unlike commit, this does not throw when state is already saved, for example for an event
    // arriving after onSaveInstanceState. The transaction may then be lost on restore.
    fragmentTransaction.commitAllowingStateLoss();

    // Shows the home button. A tap on it opens or closes the drawer in onOptionsItemSelected
    // rather than navigating up.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
  }

  /**
   * No thread mode is given, so EventBus calls this on the posting thread.
   */
  @Subscribe
  public void onEvent(EventUpdateCurrentFolder event) {
    mNavigationManager.setCurrentFolder(event.getFolderId(), event.getFolderName());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventMainScreenConfig event) {
    // An invalid title leaves the current action bar title unchanged.
    if (Helper.checkIfStringIsValid(event.getTitle())) {
      getSupportActionBar().setTitle(event.getTitle());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    MenuItem searchMenuItem = menu.findItem(R.id.main_menu_search);
    // Links the search view to the action bar item so it can expand from it.
    mNavigationManager.mSearchView.setMenuItem(searchMenuItem);
    return true;
  }

  @Subscribe
  public void onEvent(EventMainProgress event) {
    mProgressLayout.enable(event.isVisible());
  }

  public void setupAnimations(FragmentTransaction ft) {
    // The argument order is enter, exit, popEnter, popExit: forward navigation slides in from the
    // right, and back navigation slides in from the left.
    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Only the home button is handled here. Other items go to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        mNavigationManager.toggleNavigationDrawer();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Synchronize the state of the drawer indicator/affordance with the linked DrawerLayout
    mNavigationManager.mActionBarDrawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Pass any configuration change to the drawer toggle
    mNavigationManager.mActionBarDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public void onBackPressed() {
    // Each open overlay takes one back press, in this order: search, drawer, floating action menu.
    if (mNavigationManager.closeSearchViewIfOpen()) {
      return;
    } else if (mNavigationManager.closeNavigationDrawerIfOpen()) {
      return;
    } else if (mNavigationManager.closeFloatingActionMenuIfOpen()) {
      return;
    }
    // With one entry or fewer (the root listing), the activity finishes rather than popping to an
    // empty container.
    if (getSupportFragmentManager().getBackStackEntryCount() <= 1) finish();
    else super.onBackPressed();
  }

  private void showSettingsDialog(String permissionRequest) {
    new MaterialDialog.Builder(this).title(R.string.open_settings)
        .content(permissionRequest)
        .contentColorRes(R.color.textPrimary)
        .positiveText(R.string.ok)
        .onPositive((dialog, which) -> openAppSettings())
        .show();
  }

  // navigating user to app settings
  private void openAppSettings() {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // A "package:" Uri for this app, so settings opens its details page.
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    startActivityForResult(intent, 661);
  }

  /**
   * Reached when the directory picker, the create-file picker, the settings screen or the update
   * flow returns.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Timber.d("onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);

    // Runs before the download branches below, for every request code and result.
    fileHelper.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == FileHelper.SELECT_DEFAULT_DIRECTORY) {
        // Resumes the download parked by onEvent(EventStartFileDownload).
        // downloadToCustomSubdirectory checks the saved folder again before using it.
        handleDownloadForEvent(eventToProceedWith);
      } else if (requestCode == FileHelper.CREATE_FILE_REQUEST_CODE) {
        // The picked document's Uri from the result data becomes the download destination.
        downloadFile(eventToProceedWithAfterFilePicked.getFileId(),
            eventToProceedWithAfterFilePicked.getFileName(),
            eventToProceedWithAfterFilePicked.getFileSize(),
            data.getData(),
            eventToProceedWithAfterFilePicked.getEncrypted());
        eventToProceedWithAfterFilePicked = null;
      }
    }

    if (requestCode == UPDATE_REQUEST_CODE) {
      if (resultCode == RESULT_OK) {
        Timber.d("App updated successfully");
      } else {
        Timber.d("Update flow failed! Result code: %d", resultCode);
        // Closes this activity and those below it in the task, so a cancelled or failed immediate
        // update leaves the app.
        finishAffinity();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showErrorDialog(EventUploadErrorMessage event) {
    new MaterialDialog.Builder(this).title(R.string.error)
        .content(event.getMessage())
        .contentColorRes(R.color.textPrimary)
        .positiveText(R.string.ok)
        .show();
  }

  @Override
  public void onBackStackChanged() {
    for (int entry = 0; entry < getSupportFragmentManager().getBackStackEntryCount(); entry++) {
      String text = Helper.printBackstackEntry(getSupportFragmentManager().getBackStackEntryAt(entry));
      Timber.d("Count: " + getSupportFragmentManager().getBackStackEntryCount() + ", current: " + entry + ", " + text);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventStartFileUpload event) {
    if (!uploading) {
      Timber.d("EventStartFileUpload received!");
      // Create request for remote work, once specifying the work class
      WorkRequest uploadFileRequest = new OneTimeWorkRequest.Builder(UploadWorker.class)
          .setInputData(new Data.Builder()
              .putString("KEY_FOLDER_ID", event.getFolderId())
              .putString("KEY_PHOTOS_FOLDER_ID", event.getPhotosFolderId())
              .putString("KEY_DOCUMENTS_FOLDER_ID", event.getDocumentsFolderId())
              .putString("KEY_ENCRYPTED", event.getEncrypted())
              .putBoolean("KEY_AUTO_BACKUP", event.isAutoBackup())
              .build())
          .build();

      // Enqueue
      WorkManager.getInstance(this).enqueue(uploadFileRequest);
      mNavigationManager.prepareForUploadProgress();
      // Set after enqueuing. Only EventUploadDone clears it, and progress events are ignored while
      // it is false.
      uploading = true;
    } else {
      showInfoSnackbar("Upload in progress, please wait");
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventFileUriPermissionBad event) {
    if (badUriPermissionDialog == null) {
      badUriPermissionDialog = new MaterialDialog.Builder(MainActivity.this).content(
              this.getString(R.string.error_loading_file_persistable_uri))
          .negativeText(this.getString(R.string.do_nothing))
          .onNegative((dialog, which) -> {
            dialog.dismiss();
          })
          .positiveText(this.getString(R.string.clear_app_data))
          .positiveColor(Color.RED)
          .onPositive((dialog, which) -> {
            // Recorded first because clearApplicationUserData ends the app's process.
            FirebaseCrashlytics.getInstance().recordException(new Throwable("clear_app_data"));
            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
          })
          .autoDismiss(false)
          .cancelable(false)
          .build();
    }

    // Shown only if not already visible, so a burst of events shows it once.
    if (!badUriPermissionDialog.isShowing()) {
      badUriPermissionDialog.show();
    }
  }

  /**
   * Explains why a folder is needed. The positive button hands over to FileHelper's directory
   * picker, whose result comes back through onActivityResult.
   */
  private void displayPickDirectoryDialog() {
    new MaterialDialog.Builder(this).title(getString(R.string.select_downloads_destination))
        .content(getString(R.string.please_select_custom_destination))
        .contentColorRes(R.color.textPrimary)
        .positiveText(getString(R.string.select_destination))
        .onPositive((dialog, which) -> {
          fileHelper.displayDefaultDirectoryPicker(this);
        })
        .build()
        .show();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventStartFileDownload event) {
    Timber.d("EventStartFileDownload");
    if (mDownloadRequest == null) {
      if (App.prefs.getDownloadFolder() == null) {
        eventToProceedWith = event;
        displayPickDirectoryDialog();
      } else {
        handleDownloadForEvent(event);
      }
    } else {
      showInfoSnackbar(getString(R.string.download_in_progress_please_wait));
    }
  }

  private void handleDownloadForEvent(EventStartFileDownload event) {
    // Null when nothing was parked, for example after a SELECT_DEFAULT_DIRECTORY result with no
    // pending request.
    if (event != null) {
      downloadToCustomSubdirectory(event.getFileName(),
          event.getFileId(),
          event.getFileSize(),
          event.getEncrypted());
      // Cleared so a later directory-picker result does not replay this download.
      eventToProceedWith = null;
    }
  }

  /**
   * Places the file in the saved tree Uri. The MIME type comes from the file name. A file already
   * there with the same name, type and size is looked up. A zero-length match is deleted and
   * treated as absent, a non-empty match leads to a dialog, and otherwise a new document is
   * created and the download started into it.
   */
  private void downloadToCustomSubdirectory(String fileName,
                                            String fileId,
                                            String fileSize,
                                            boolean encrypted) {
    String destinationMimetype = FileTypeUtil.getInstance().getMimeType(fileName);
    // Checked again because the SELECT_DEFAULT_DIRECTORY path can arrive here without a folder
    // having been saved.
    if (App.prefs.getDownloadFolder() == null) {
      Timber.d("No download folder provided");
      return;
    }

    DocumentFile directory = DocumentFile.fromTreeUri(this, Uri.parse(App.prefs.getDownloadFolder()));
    // check if file already exists
    Uri fileUri = fileHelper.findFileInDirectory(fileName, destinationMimetype, Long.parseLong(fileSize), directory);
    boolean isFileZeroBytes = false;
    if (fileUri != null) {
      DocumentFile documentFile = DocumentFile.fromSingleUri(this, fileUri);
      if (documentFile != null) {
        isFileZeroBytes = documentFile.length() == 0;
        if (isFileZeroBytes) {
          // delete the file which is 0 bytes but don't consider emptiness as an error
          fileHelper.deleteFileAtUri(fileUri);
        }
      }
    }

    // Example: an existing zero-byte "a.pdf" is deleted and isFileZeroBytes is true, so this takes
    // the else branch and creates a fresh "a.pdf". A 10 KB match instead opens the dialog.
    if (fileUri != null && !isFileZeroBytes) {
      displayPlayOrDownloadAnywayDialog(fileId, fileName, fileSize, destinationMimetype, directory, fileUri, encrypted);
    } else {
      // The document is created before the request is sent, so the failure paths in downloadFile
      // delete it again.
      DocumentFile destinationFile = directory.createFile(destinationMimetype, fileName);
      Uri destinationUri = destinationFile.getUri();
      downloadFile(fileId, fileName, fileSize, destinationUri, encrypted);
    }
  }

  /**
   * "Open" shows the file already on disk. "Download anyway" first deletes it, then creates a new
   * document with the same name and type and downloads into it.
   */
  private void displayPlayOrDownloadAnywayDialog(String fileId,
                                                 String fileName,
                                                 String fileSize,
                                                 String destinationMimetype,
                                                 DocumentFile directory,
                                                 Uri fileUri,
                                                 boolean encrypted) {
    new MaterialDialog.Builder(this).content(R.string.already_downloaded_open)
        .positiveText(R.string.open)
        .onPositive((dialog, which) -> {
          fileHelper.openContent(this, fileUri);
        })
        .negativeText(R.string.download_anyway)
        .onNegative((dialog, which) -> {
          //delete older file
          fileHelper.deleteFileAtUri(fileUri);
          //proceed with download
          Uri newDestinationUri = directory.createFile(destinationMimetype, fileName).getUri();
          downloadFile(fileId, fileName, fileSize, newDestinationUri, encrypted);
        })
        .build()
        .show();
  }

  /**
   * Counts an activity for the rate-me logic and builds the request with the stored login session
   * id. It keeps the call in mDownloadRequest and enqueues it, and Retrofit calls the callback on
   * the main thread on Android. On success the body is written to destinationUri. On an HTTP error
   * or a network failure the destination document is deleted and the user is told.
   */
  private void downloadFile(String fileId, final String name, String fileSize, Uri destinationUri, boolean encrypted) {
    App.calificar.increaseActivityCount();
    mNavigationManager.enableUploadProgressBar(false);
    // Request file write
    mDownloadRequest = ProxyService.downloadFile(DownloadFileRequest.newBuilder()
        .withSessionId(App.prefs.getLoginResponse().getSessionID())
        .withFileId(fileId)
        .build());

    Timber.d("Request initialized! " + fileId + ", " + name);
    // Notify the user of the download status.
    mDownloadRequest.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // If the request was cancelled the call might still return.
        if (call.isCanceled() || (mDownloadRequest != null && mDownloadRequest.isCanceled())) {
          // The destination was created empty before the request, so a cancelled download removes
          // it.
          fileHelper.deleteFileAtUri(destinationUri);
          mNavigationManager.hideAllProgressBars();
          return;
        }
        Timber.d("onResponse: %s", response.isSuccessful());
        mNavigationManager.enableUploadProgressBar(false);
        if (response.isSuccessful()) {
          // The response body is read and written on a new thread, because network reads on the
          // main thread throw NetworkOnMainThreadException.
          new Thread(() -> {
            //result is saved here
            fileHelper.writeDataToFile(destinationUri,
                fileHelper.writeFileFromResponse(MainActivity.this, response, name, fileSize, encrypted));
            // Posted back to the main looper, so mDownloadRequest and the views are changed only
            // on the main thread.
            new Handler(getMainLooper()).post(() -> {
              mDownloadRequest = null;
              mNavigationManager.hideAllProgressBars();
              showDownloadSnackbarQ(name, destinationUri);
            });
          }).start();
        } else {
          // Removes the empty destination, then frees the download slot by resetting the call.
          fileHelper.deleteFileAtUri(destinationUri);
          mNavigationManager.hideAllProgressBars();
          mDownloadRequest = null;
          mNavigationManager.hideAllProgressBars();
          // The error body can be read once: its message goes to the analytics event and the snackbar.
          String error = ErrorUtils.parseError(response.errorBody());
          CustomEventUtil.eventDownloadFailed(name,
              error,
              fileSize,
              MainActivity.this);
          showInfoSnackbar(error);
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Deleted before the cancellation check, so both cancelled and failed downloads leave no
        // empty document.
        fileHelper.deleteFileAtUri(destinationUri);
        mNavigationManager.hideAllProgressBars();
        // If the request was cancelled the call might still return.
        if (call.isCanceled() || (mDownloadRequest != null && mDownloadRequest.isCanceled())) {
          return;
        }
        // Resetting the call lets the next download event start.
        mDownloadRequest = null;
        mNavigationManager.hideAllProgressBars();
        if (getResources() != null) {
          showInfoSnackbar(getString(R.string.download_canceled));
        }
        Toast.makeText(MainActivity.this, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
        CustomEventUtil.eventDownloadFailed(name, ErrorUtils.parseError(t), fileSize, MainActivity.this);
      }
    });
  }

  private void showInfoSnackbar(String message) {
    // A long snackbar whose Dismiss action does nothing itself; a click on a Snackbar action also
    // dismisses the snackbar.
    Snackbar snackbar = Snackbar.make(this.findViewById(R.id.main_coordinator_layout), message, Snackbar.LENGTH_LONG);
    snackbar.setAction(R.string.dismiss, v -> {
        }
    ).show();
  }

  private void showDownloadSnackbarQ(String message, Uri destination) {
    // The message is the file name formatted into file_X_downloaded, and the Open action hands the
    // saved document's Uri to FileHelper.
    Snackbar snackbar = Snackbar.make(this.findViewById(R.id.main_coordinator_layout),
        getString(R.string.file_X_downloaded, message),
        Snackbar.LENGTH_LONG);
    snackbar.setAction(getString(R.string.open), v -> {
          // Handle open button click
          fileHelper.openContent(this, destination);
        }
    );
    snackbar.show();
  }

  @Subscribe
  public void onEvent(EventDownloadProgress event) {
    // Download progress uses the same bar as uploads, and is shown only while started.
    if (mActive) {
      mNavigationManager.setUploadProgress(event.getProgress());
    }
  }

  @Subscribe
  public void onEvent(EventUploadProgress event) {
    // Ignored unless an upload was enqueued from this activity and it is started.
    if (mActive && uploading) {
      mNavigationManager.enableUploadProgressBar(false);
      mNavigationManager.setUploadProgress(event.getProgress());
    }
  }

  @Subscribe
  public void onEvent(EventNewFileUpload event) {
    if (mActive && uploading) {
      // Resets the bar for each new file in the current batch.
      mNavigationManager.prepareForUploadProgress();
    }
  }

  @Subscribe
  public void onEvent(EventUploadDone event) {
    // Cleared even while stopped, so an upload that ended meanwhile doesn't refuse the next one.
    uploading = false;
    if (mActive) {
      mNavigationManager.resetUploadProgress();
    }
  }

  @Subscribe
  public void onEvent(EventRateMe event) {
    Timber.d("dialog OnRateTime");
    // The rate-me dialog is shown only while the activity is started.
    if (mActive) {
      App.get().rateMe(this);
    }
  }

  @Subscribe
  public void onEvent(EventEnableFam event) {
    // Shows or hides the floating action menu as the event asks.
    mNavigationManager.enableFam(event.isEnable());
  }

  @Subscribe
  public void onEvent(EventUnauthorized msg) {
    // The default thread mode calls this on the posting thread, so the dialog work is moved to the
    // UI thread in showUnauthorizedDialog.
    showUnauthorizedDialog();
  }

  @Override
  protected void onDestroy() {
    // Cancelling makes the callback take its cancelled branch, which deletes the destination
    // document.
    if (mDownloadRequest != null) mDownloadRequest.cancel();
    super.onDestroy();
  }

  private void showUnauthorizedDialog() {
    // runOnUiThread is needed because the EventUnauthorized subscriber may run off the main
    // thread. The dialog is built once and shown again on later events.
    MainActivity.this.runOnUiThread(() -> {
      if (mUnauthorizedStatusDialog == null) {
        mUnauthorizedStatusDialog = Helper.getUnathorizedStatusDialog(MainActivity.this);
      }
      mUnauthorizedStatusDialog.show();
    });
  }

  @Subscribe
  public void onEvent(EventLaunchCustomTab event) {
    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

    CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
        .setNavigationBarColor(getResources().getColor(R.color.primaryDark))
        .setToolbarColor(getResources().getColor(R.color.primaryDark))
        .setSecondaryToolbarColor(getResources().getColor(R.color.primaryDark))
        .build();
    // These colors apply to every color scheme, light and dark.
    builder.setDefaultColorSchemeParams(params);
    builder.setShowTitle(true);
    CustomTabsIntent ctIntent = builder.build();
    ctIntent.launchUrl(this, Uri.parse(event.getUrl()));
  }

  /**
   * Returns the download call in flight, or null when no download is running.
   */
  public Call<ResponseBody> getDownloadRequest() {
    return mDownloadRequest;
  }
}

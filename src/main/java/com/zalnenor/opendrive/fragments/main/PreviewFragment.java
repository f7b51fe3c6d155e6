/*
 * Shows one remote file inside the app: text files under 500,000 bytes appear in a scrollable text
 * view and PDFs in an embedded viewer. Other supported types are passed to fileHelper.openContent,
 * and unsupported types get a "no preview" thumbnail. setupData builds the helper and dialogs,
 * reads the arguments, then calls load, which chooses between the thumbnail and
 * openOrDownloadFile. That method reuses a non-empty copy in the user's download folder, or
 * creates a destination there for downloadFile to fill; displayContentFromUri then picks the view
 * by file type. If another download was already running, onEvent waits for its progress to reach
 * 100 and repeats the lookup. mDownloadRequest holds the in-flight call and is shared by the
 * download callbacks, the dialog's cancel button and onDestroy.
 */
package com.zalnenor.opendrive.fragments.main;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.material.snackbar.Snackbar;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventDownloadProgress;
import com.zalnenor.opendrive.events.EventPreviewToolbarTitle;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.CustomEventUtil;
import com.zalnenor.opendrive.util.FileTypeUtil;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.Progress;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.util.files.FileProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Implements the PDF viewer's page-change and load-complete listeners so the fragment itself can
 * be passed to onPageChange and onLoad; both callbacks have empty bodies.
 */
public class PreviewFragment extends ParentFragment implements OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Bundle keys written by newInstance and read back by extractArguments; the two must match.
     */
    private static final String ARGS_FILE = "ARGS_FILE";
    private static final String ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS = "ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS";
    /**
     * View ids for showView; they are only compared for equality, so their values matter only in
     * being distinct.
     */
    private static final int VIEW_THUMBNAIL = 1;
    private static final int VIEW_PDF = 2;
    private static final int VIEW_TXT = 4;

    @BindView(R.id.fragment_preview_root)
    RelativeLayout mRoot;
    @BindView(R.id.preview_nopreview)
    LinearLayout mViewThumbnail;
    @BindView(R.id.pdfView)
    PDFView mViewPdf;
    @BindView(R.id.nopreview_text)
    TextView mNoPreviewTextView;
    @BindView(R.id.nopreview_imageview)
    ImageView mNoPreviewImageView;
    @BindView(R.id.txtFileView)
    TextView mTxtFileView;
    @BindView(R.id.txtFileScrollView)
    ScrollView mTxtFileScrollView;

    /**
     * Set by showView, and set ahead of time by load and displayContentFromUri before asynchronous
     * display; in this class it is read only by the debug log in setupData.
     */
    private int mCurrentView;

    private File mFile;
    /**
     * The download call in flight, or null when none is running; downloadFile sets it, and
     * completion, failure or cancellation clears it.
     */
    private Call<ResponseBody> mDownloadRequest;

    /**
     * Determinate 0..100 dialog with a cancel button, fed by onEvent; mInfoDialog below is the
     * indeterminate one used while a text file is read. Both are built in initializeDialog, which
     * must run before load because load's paths can show either.
     */
    private MaterialDialog mProgressDialog;
    private MaterialDialog mInfoDialog;

    private FileHelper fileHelper;
    /**
     * True when the fragment was opened while another download was running; onEvent clears it once
     * that download reports 100.
     */
    private boolean anotherDownloadInProgress = false;

    /**
     * Stores the file and the flag in the argument bundle, so extractArguments can read them back
     * when the fragment is created again.
     */
    public static PreviewFragment newInstance(File file, boolean anotherDownloadInProgress) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_FILE, file);
        args.putBoolean(ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS, anotherDownloadInProgress);
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void extractArguments() {
        super.extractArguments();
        // requireArguments throws IllegalStateException if no arguments were set, so the fragment
        // must be built through newInstance.
        mFile = requireArguments().getParcelable(ARGS_FILE);
        anotherDownloadInProgress = requireArguments().getBoolean(ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS, false);
    }

    private void load() {
        Timber.d("load started!");

        // Every branch that finishes displaying calls hideProgress with the same PREVIEW key.
        App.get().showProgress(Progress.PREVIEW);
        // The id-based name from getFileName is used only to look up the type; "None" means no
        // preview, so the thumbnail is shown straight away.
        String filename = getFileName();
        // The toolbar shows the human-readable name, not the id-based filename used for type
        // lookup.
        App.eventBus.post(EventPreviewToolbarTitle.newBuilder().withTitle(mFile.getName()).build());
        if (!FileProvider.getFileType(filename).equals("None")) {
            openOrDownloadFile(filename);
        } else {
            mCurrentView = VIEW_THUMBNAIL;
            getThumbnail(mFile);
        }
        Timber.d("load ended!");

    }

    /**
     * If the download-folder preference is unset, or cannot be opened as a document tree, this
     * logs a custom event with user name, file name, size and mime type, then returns without
     * displaying anything.
     */
    private void openOrDownloadFile(String fileName) {
        String mimeType = FileTypeUtil.getInstance().getMimeType(fileName);
        if (App.prefs.getDownloadFolder() == null) {
            Timber.d("No download folder provided");

            Bundle bundle = new Bundle();
            bundle.putString("user_name", App.prefs.getLoginResponse().getUserName());
            bundle.putString("file_name", mFile.getName());
            bundle.putString("file_size", "" + mFile.getSize());
            bundle.putString("mime_type", mimeType);
            App.get().logCustomFirebaseEvent("def_dir_null", bundle);

            return;
        }
        DocumentFile defaultDir = DocumentFile.fromTreeUri(fragmentContext, Uri.parse(App.prefs.getDownloadFolder()));
        if (defaultDir == null) {
            Timber.d("Default sub-dir not found");

            Bundle bundle = new Bundle();
            bundle.putString("user_name", App.prefs.getLoginResponse().getUserName());
            bundle.putString("file_name", mFile.getName());
            bundle.putString("file_size", "" + mFile.getSize());
            bundle.putString("mime_type", mimeType);
            App.get().logCustomFirebaseEvent("def_dir_null", bundle);

            return;
        }
        // Long.parseLong needs mFile.getSize() to be a decimal string; any other value makes it
        // throw NumberFormatException, which propagates out of this method.
        Uri fileUri = fileHelper.findFileInDirectory(mFile.getName(),
                mimeType,
                Long.parseLong(mFile.getSize()),
                defaultDir);
        DocumentFile singleFile = DocumentFile.fromSingleUri(fragmentContext, fileUri);
        // A zero-length match is deleted and treated as missing, so an empty file is downloaded
        // again rather than shown. While another download runs, it is that download's destination
        // and stays.
        if (singleFile != null && singleFile.length() == 0) {
            if (!anotherDownloadInProgress)
                singleFile.delete();
            fileUri = null;
        }
        if (fileUri != null) {
            displayContentFromUri(fileName, fileUri);
        } else {
            // While another download runs, only the progress dialog is shown; onEvent shows the
            // file, or starts this download, once that one reaches 100.
            if (anotherDownloadInProgress || defaultDir == null) {
                mProgressDialog.show();
            } else {
                // createFile returns null when the provider cannot create the document, and in
                // that case no download starts.
                DocumentFile destinationFile = defaultDir.createFile(mimeType, mFile.getName());
                if (destinationFile != null) {
                    downloadFile(mFile.getFileId(),
                            mFile.getName(),
                            mFile.getSize(),
                            destinationFile.getUri(),
                            mFile.isFileEncrypted());
                }
            }
        }
    }

    @Override
    public void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);

        fileHelper = FileHelper.with(fragmentContext.getApplicationContext());

        // log which views are bound
        Timber.d("Pdf view : " + (mViewPdf != null ? "not null" : "null"));

        Timber.d("Thm view : " + (mViewThumbnail != null ? "not null" : "null"));

        Timber.d("Txt view : " + (mTxtFileView == null ? "null" : "not null"));

        // initialize dialogs
        initializeDialog();
        extractArguments();

        // load file
        load();

        Timber.d("current view: " + mCurrentView);
    }

    /**
     * Returns without doing anything when the fragment has no activity. The dismiss action has an
     * empty handler, so tapping it only closes the snackbar.
     */
    private void showSnackbar(String message) {
        if (getActivity() == null) {
            return;
        }

        Snackbar snackbar = Snackbar.make(mRoot,
                message,
                Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.dismiss, v -> {
        });
        snackbar.show();
    }

    /**
     * Called from onDestroy; initializeDialog must already have created both dialogs.
     */
    private void dismissAllDialogs() {
        mProgressDialog.dismiss();
        mInfoDialog.dismiss();
    }

    /**
     * For example, file id "123" with extension "txt" gives "123.txt". FileProvider and
     * FileTypeUtil get the extension from this name, while files in the download folder are found
     * and created under mFile.getName().
     */
    private String getFileName() {
        return mFile.getFileId() + "." + mFile.getExtension();
    }


    /**
     * Ends the PREVIEW progress indicator and fills the no-preview layout. The message formats the
     * no_preview string with the bold-tagged name, rendered through Html.fromHtml, and the icon is
     * chosen by extension.
     */
    private void getThumbnail(File dataFile) {
        App.get().hideProgress(Progress.PREVIEW);

        mNoPreviewTextView.setText(Html.fromHtml(String.format(findString(R.string.no_preview),
                Helper.surroundWithBoldTags(dataFile.getName()))));
        mNoPreviewImageView.setImageResource(Helper.getThumbnailResourceId(fragmentContext, dataFile.getExtension()));
        showView(VIEW_THUMBNAIL);
    }


    /**
     * Reads the whole file on a single-thread executor and posts the result to the main looper.
     * shutdown after execute still lets the queued task finish, then releases the thread.
     */
    private void showTxtFile(Uri uri) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        mInfoDialog.setContent("Loading...");

        mInfoDialog.show();
        executor.execute(() -> {
            StringBuilder stringBuilder = new StringBuilder();
            // try-with-resources closes the reader and then the descriptor, on both the normal and
            // the exception path.
            try (ParcelFileDescriptor pfd = fragmentContext.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                 BufferedReader reader = new BufferedReader(new FileReader(pfd.getFileDescriptor()))) {
                String line;

                while ((line = reader.readLine()) != null) {
                    // readLine strips each line ending, including "\r\n", and '\n' is appended
                    // after every line, so "a\r\nb" becomes "a\nb\n".
                    stringBuilder.append(line).append('\n');
                }
            } catch (IOException e) {
                // After an IOException, the error is shown instead of what was read so far.
                e.printStackTrace();
                handler.post(() -> {
                    mInfoDialog.dismiss();
                    showSnackbar(ErrorUtils.parseErrorGeneric(e.getMessage()));
                });
                return;
            }
            // The view switch and setText are posted to the main looper because views may only be
            // changed on the UI thread.
            handler.post(() -> {
                mInfoDialog.dismiss();
                showView(VIEW_TXT);
                mTxtFileView.setText(stringBuilder.toString());
            });
        });
        executor.shutdown();
    }

    /**
     * Loads Pdf file into Pdf viewer.
     *
     * @param uri Uri of the file to be loaded
     */
    private void loadPdfFromUri(Uri uri) {
        // Makes the PDF view the only visible one before loading starts, so page rendering goes
        // into a shown view.
        showView(VIEW_PDF);

        mViewPdf.fromUri(uri)
                .defaultPage(0)
                .scrollHandle(new DefaultScrollHandle(getActivity()))
                .enableAnnotationRendering(true)
                .onPageChange(this)
                .onLoad(this)
                .load();
    }

    //Called when loading is complete
    @Override
    public void loadComplete(int nbPages) {
    }

    /**
     * Initialize loading and download progress dialogs.
     */
    private void initializeDialog() {
        // The indeterminate dialog cannot be dismissed by the user; callers set its content, for
        // example "Loading..." or the filename.
        mInfoDialog = new MaterialDialog.Builder(requireContext())
                .title(R.string.downloading)
                .contentColorRes(R.color.textPrimary)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();

        // Pressing cancel cancels the call first; the callbacks then take their cancelled branch,
        // which deletes the partially written destination.
        mProgressDialog = new MaterialDialog.Builder(requireContext())
                .title(R.string.downloading)
                .contentColorRes(R.color.textPrimary)
                .progress(false, 100)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> {
                    cancelCurrentDownloadRequest();
                    dialog.dismiss();
                })
                .build();
    }

    /**
     * Cancels download request and sets it to null.
     */
    private void cancelCurrentDownloadRequest() {
        // Safe to call when nothing is in flight; clearing the field makes repeated calls do
        // nothing.
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
            mDownloadRequest = null;
        }
    }

    /**
     * Opens no preview file with default external application based on file mime type
     */
    @OnClick(R.id.preview_nopreview)
    public void openExternalNoPreview() {
        // Runs when the thumbnail layout is tapped and takes the same lookup-or-download path as
        // load. For a "None" type, displayContentFromUri's default branch then hands the file to
        // an external app.
        String filename = getFileName();
        mInfoDialog.setContent(filename);
        openOrDownloadFile(filename);
    }

    @Override
    public String provideToolbarTitle() {
        // Returns null because the title reaches the toolbar through the EventPreviewToolbarTitle
        // posted in load.
        return null;
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    /**
     * Changes view visibility, so that only selected one is visible.
     *
     * @param view Id of the view to show
     */
    private void showView(int view) {
        // A value other than the three constants only updates mCurrentView and leaves every
        // visibility unchanged.
        mCurrentView = view;
        switch (view) {
            case VIEW_THUMBNAIL:
                mViewPdf.setVisibility(View.GONE);
                mViewThumbnail.setVisibility(View.VISIBLE);
                mTxtFileScrollView.setVisibility(View.GONE);
                break;
            case VIEW_PDF:
                mViewPdf.setVisibility(View.VISIBLE);
                mViewThumbnail.setVisibility(View.GONE);
                mTxtFileScrollView.setVisibility(View.GONE);
                break;
            case VIEW_TXT:
                mViewPdf.setVisibility(View.GONE);
                mViewThumbnail.setVisibility(View.GONE);
                mTxtFileScrollView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void setViewBehaviour() {

    }

    @Override
    public void setScreenName() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here sends any pending callback down its cancelled branch, which deletes the
        // destination document.
        dismissAllDialogs();
        cancelCurrentDownloadRequest();
    }

    @Subscribe
    public void onEvent(EventDownloadProgress event) {
        Timber.d("" + event.getProgress());
        mProgressDialog.setProgress(event.getProgress());

        if (anotherDownloadInProgress) {

            if (event.getProgress() == 100) {
                // Cleared first, so later events, including this file's own download progress,
                // only update the dialog.
                anotherDownloadInProgress = false;
                String mimeType = FileTypeUtil.getInstance().getMimeType(getFileName());
                // Without a folder preference it returns with the progress dialog left in its
                // current state.
                if (App.prefs.getDownloadFolder() == null) {
                    Timber.d("No download folder provided");

                    return;
                }
                DocumentFile defaultDir = DocumentFile.fromTreeUri(fragmentContext, Uri.parse(App.prefs.getDownloadFolder()));

                Uri fileUri = fileHelper.findFileInDirectory(mFile.getName(),
                        mimeType,
                        Long.parseLong(mFile.getSize()),
                        defaultDir);
                // The download starts only if the file is still not in the folder and the folder
                // resolved; a file the other download left there is shown.
                if (fileUri == null && defaultDir != null) {
                    DocumentFile destinationFile = defaultDir.createFile(mimeType, mFile.getName());
                    if (destinationFile != null) {
                        downloadFile(mFile.getFileId(),
                                mFile.getName(),
                                mFile.getSize(),
                                destinationFile.getUri(),
                                mFile.isFileEncrypted());
                    }
                } else if (fileUri != null) {
                    mProgressDialog.dismiss();
                    displayContentFromUri(getFileName(), fileUri);
                }
            }
        } else {
            mProgressDialog.setProgress(event.getProgress());
        }
    }

    /**
     * Performs file download and displays it when download is complete.
     *
     * @param id       Provider file id
     * @param filename Requested file name
     * @param fileSize Requested file size
     */
    private void downloadFile(String id, String filename, String fileSize, Uri destinationUri, boolean isFileEncrypted) {
        // The destination document already exists; the body is first written to a local
        // java.io.File by writeFileFromResponse, using the size and encryption flag, and then
        // copied to destinationUri.
        mProgressDialog.show();

        //Calificar - increment activity count on every file download
        App.calificar.increaseActivityCount();

        // The request carries the session id from the stored login response.
        mDownloadRequest = ProxyService.downloadFile(DownloadFileRequest.newBuilder()
                .withSessionId(App.prefs.getLoginResponse().getSessionID())
                .withFileId(id)
                .build());

        Timber.d("Request initialized! " + id + ", " + filename);

        // enqueue runs the call asynchronously; on Android, Retrofit delivers onResponse and
        // onFailure on the main thread.
        mDownloadRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both the callback's call and the field are checked; on cancellation the created
                // destination is deleted and nothing is displayed.
                if (call.isCanceled() || (mDownloadRequest != null && mDownloadRequest.isCanceled())) {
                    fileHelper.deleteFileAtUri(destinationUri);
                    return;
                }

                Timber.d("onResponse: %s", response.isSuccessful());

                if (response.isSuccessful()) {
                    // Writing and copying the body run on a new thread off the main thread; a null
                    // result makes the activity go back, which closes the preview.
                    new Thread(() -> {
                        java.io.File file = fileHelper.writeFileFromResponse(fragmentContext, response, filename, fileSize, isFileEncrypted);
                        if (file == null) {
                            requireActivity().runOnUiThread(() -> requireActivity().onBackPressed());
                        } else {
                            fileHelper.writeDataToFile(destinationUri, file);

                            // Dialog, progress and display updates are posted back to the main
                            // looper from the writer thread.
                            new Handler(fragmentContext.getMainLooper()).post(() -> {
                                mProgressDialog.dismiss();
                                App.get().hideProgress(Progress.PREVIEW);
                                mDownloadRequest = null;
                                displayContentFromUri(filename, destinationUri);
                            });
                        }
                    }).start();
                } else {
                    // For an unsuccessful HTTP status, the empty destination is removed and the
                    // failure is reported with the parsed error body.
                    fileHelper.deleteFileAtUri(destinationUri);
                    mProgressDialog.dismiss();
                    App.get().hideProgress(Progress.PREVIEW);
                    mDownloadRequest = null;
                    CustomEventUtil.eventDownloadFailed(filename, ErrorUtils.parseError(response.errorBody()), fileSize, fragmentContext);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The cancel button has already dismissed the progress dialog, so this branch only
                // cleans up and reports the cancellation.
                if (call.isCanceled() || (mDownloadRequest != null && mDownloadRequest.isCanceled())) {
                    fileHelper.deleteFileAtUri(destinationUri);
                    showSnackbar("Download cancelled");
                    mDownloadRequest = null;
                    App.get().hideProgress(Progress.PREVIEW);
                    return;
                }
                mDownloadRequest = null;
                mProgressDialog.dismiss();
                App.get().hideProgress(Progress.PREVIEW);
                Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                CustomEventUtil.eventDownloadFailed(filename, ErrorUtils.parseError(t), fileSize, fragmentContext);
            }
        });
    }

    /**
     * Picks the display by the type of filename. A "Text" file is shown inline only when its
     * length is below 500,000: 499,999 bytes is shown inline, while 500,000 bytes is opened
     * externally. If the length cannot be read, fileSize stays Long.MAX_VALUE and the file goes
     * external. Every branch hides the PREVIEW progress.
     */
    private void displayContentFromUri(String filename, Uri file) {

        switch (FileProvider.getFileType(filename)) {
            case "Text":
                DocumentFile singleFile = DocumentFile.fromSingleUri(fragmentContext, file);

                long fileSize = Long.MAX_VALUE;
                if (singleFile != null) {
                    fileSize = singleFile.length();
                }

                if (fileSize < 500_000) {
                    mCurrentView = VIEW_TXT;
                    mInfoDialog.dismiss();
                    mProgressDialog.dismiss();
                    showTxtFile(file);
                } else {
                    mCurrentView = VIEW_THUMBNAIL;
                    mInfoDialog.dismiss();
                    mProgressDialog.dismiss();
                    fileHelper.openContent(requireActivity(), file);
                }

                App.get().hideProgress(Progress.PREVIEW);
                break;
            case "PDF":
                mCurrentView = VIEW_PDF;
                loadPdfFromUri(file);
                App.get().hideProgress(Progress.PREVIEW);
                break;
            default:
                fileHelper.openContent(requireActivity(), file);
                App.get().hideProgress(Progress.PREVIEW);
                break;
        }

    }
}

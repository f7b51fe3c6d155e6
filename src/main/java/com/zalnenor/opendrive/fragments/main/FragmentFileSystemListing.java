/*
 * Lists one remote folder, or search results inside it, page by page in a RecyclerView, and lets
 * the user open, rename, trash, share, download and upload items from it. fetchFolderListing sends
 * each page request, merges the reply into mFolderListingResponse and hands the parsed folders and
 * files to the adapter; rename, trash and create-folder calls each reload from offset 0 when they
 * succeed. Secure folders first go through a password dialog and an Encryption handshake with the
 * server before anything is listed. Pickers and the camera report back through onActivityResult,
 * which stores the chosen URIs in prefs and posts an upload event. Opening media builds download
 * links on a worker thread and puts them in the static FILES list before the gallery or player
 * activity starts.
 */
package com.zalnenor.opendrive.fragments.main;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterBuilder;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalnenor.opendrive.GalleryActivity;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.PlayerActivity;
import com.zalnenor.opendrive.PreviewActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.adapters.FileSystemAdapter;
import com.zalnenor.opendrive.events.EventAutoFolderSelected;
import com.zalnenor.opendrive.events.EventEnableFam;
import com.zalnenor.opendrive.events.EventMainCreateNewFolder;
import com.zalnenor.opendrive.events.EventRefreshCurrentFolder;
import com.zalnenor.opendrive.events.EventReplaceMainFragment;
import com.zalnenor.opendrive.events.EventShowPicker;
import com.zalnenor.opendrive.events.EventStartFileDownload;
import com.zalnenor.opendrive.events.EventStartFileUpload;
import com.zalnenor.opendrive.events.EventUpdateCurrentFolder;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.file.FileRenameRequest;
import com.zalnenor.opendrive.network.pojo.file.FileRenameResponse;
import com.zalnenor.opendrive.network.pojo.file.TrashFileRequest;
import com.zalnenor.opendrive.network.pojo.file.TrashFileResponse;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderResponse;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingRequest;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameRequest;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameResponse;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderResponse;
import com.zalnenor.opendrive.network.pojo.securefolders.SecureFolderAuthResponse;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Encryption;
import com.zalnenor.opendrive.util.FileSystemItemDecoration;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.OnOptionClickListener;
import com.zalnenor.opendrive.util.Progress;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.util.files.FileProvider;
import com.zalnenor.opendrive.views.EndlessRecyclerViewScrollListener;
import com.zalnenor.opendrive.views.OptionsBottomSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentFileSystemListing extends ParentFragment implements
        SwipeRefreshLayout.OnRefreshListener, FileSystemAdapter.FileItemClickListener,
        PermissionListener, OnOptionClickListener, FileHelper.FileResult {

    /**
     * Request codes that onActivityResult uses to tell this fragment's gallery, camera and
     * multi-file picker results apart from FileHelper's directory request codes.
     */
    private static final int IMAGE_GALLERY = 411;
    private static final int IMAGE_CAMERA = 412;
    private static final int ALL_FILES_TYPES = 413;

    /**
     * Public and static, so it outlives this instance: openMediaFile replaces its contents with
     * the clicked type's files just before starting the media activity, and onDestroy empties it.
     */
    public static final List<File> FILES = new ArrayList<>();

    /**
     * Stored under ARGS_MODE; search mode adds the query to listing requests and changes the
     * toolbar title, the floating menu state and the empty-list text.
     */
    public static final int MODE_BROWSE = 1;
    public static final int MODE_SEARCH = 2;

    @BindView(R.id.filesystem_listing_swipelayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.filesystem_listing_recyclerview) RecyclerView mListingRecyclerView;
    @BindView(R.id.filesystem_listing_emptyview) TextView mEmptyView;

    private FileSystemAdapter mFileSystemAdapter;
    private List<FileSystemItem> mFileSystemItemList;

    /**
     * Handles to the latest in-flight call of each kind, each overwritten by the next request of
     * that kind; onDestroy cancels them, and callbacks check them so that they stop after a
     * cancellation.
     */
    private Call<FolderListingResponse> mFolderListingRequest;
    private Call<CreateFolderResponse> mCreateFolderRequest;
    private Call<FileRenameResponse> mFileRenameRequest;
    private Call<FolderRenameResponse> mFolderRenameRequest;
    private Call<TrashFolderResponse> mTrashFolderRequest;
    private Call<TrashFileResponse> mTrashFileRequest;

    private DexterBuilder mDexterPermissionFactory;
    /**
     * Camera target file; prepareCameraStorage gives it a new timestamped path, and the
     * IMAGE_CAMERA result uploads from this path.
     */
    private java.io.File output = null;
    private FileHelper fileHelper;

    // Folder related
    private String mFolderId;
    private String mFolderName;
    private String mSearchQuery;
    /**
     * Secure-folder state read from arguments: "1" opens the set-up password dialog, and "2" with
     * no stored pass hash opens the password dialog; any other value lists at once.
     * securedFolderAuth sets it to "2" after a successful login, and uploads carry it.
     */
    private String mEncrypted;
    /**
     * Accumulated listing: the first page's reply object, which later pages update through
     * actualizeResponse, reset to null by every offset-0 fetch. It supplies the last request time,
     * the files for openFile and the files for media filtering.
     */
    private FolderListingResponse mFolderListingResponse;

    private int mMode;
    /**
     * Set by a refresh event; the next successful listing shows an "uploaded" snackbar for it, and
     * showUploadSnackbar clears it again.
     */
    private CloseFileUploadResponse mLastUploadedFile;
    /**
     * Item the user tried to open while no writable download folder was set;
     * onDefaultFolderSelected opens it once a folder is picked.
     */
    private FileSystemItem fileToOpenUponDirSelection = null;

    /**
     * Static, so every instance shares the value most recently read in setupData; showRecyclerView
     * fades in over twice this duration.
     */
    private static long sAnimationDuration;
    /**
     * Offset of the last page that loaded successfully; the scroll listener asks for
     * lastKnownOffset + 100 next, so after pages at 0 and 100 the next request uses 200.
     */
    private int lastKnownOffset = 0;

    /**
     * Read by the scroll listener's canLoad. It is cleared when any fetch starts and set again
     * only by a parsed page with at least one item, so an empty page, a failure, a 401 or a
     * cancelled call leaves paging off until a later successful non-empty page.
     */
    private boolean canLoadItems = true;


    private final Encryption encryption = new Encryption();


    /**
     * Browse factory; extractArguments reads these keys back when the fragment is set up.
     */
    public static FragmentFileSystemListing newInstance(String folderId, String folderName, String encrypted) {
        FragmentFileSystemListing mFragment = new FragmentFileSystemListing();

        Bundle mArgs = new Bundle();
        mArgs.putString("ARGS_FOLDER_ID", folderId);
        mArgs.putString("ARGS_FOLDER_NAME", folderName);
        mArgs.putString("ARGS_ENCRYPTED", encrypted);
        mArgs.putInt("ARGS_MODE", MODE_BROWSE);

        mFragment.setArguments(mArgs);

        return mFragment;
    }

    /**
     * Search factory; it writes no ARGS_ENCRYPTED, so mEncrypted is null and setupData goes
     * straight to the plain listing branch.
     */
    public static FragmentFileSystemListing newSearch(String folderId, String folderName,
                                                      String searchQuery) {
        FragmentFileSystemListing mFragment = new FragmentFileSystemListing();

        Bundle mArgs = new Bundle();
        mArgs.putString("ARGS_FOLDER_ID", folderId);
        mArgs.putString("ARGS_FOLDER_NAME", folderName);
        mArgs.putString("ARGS_SEARCH_QUERY", searchQuery);
        mArgs.putInt("ARGS_MODE", MODE_SEARCH);

        mFragment.setArguments(mArgs);

        return mFragment;
    }

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_filesystem_listing;
    }

    @Override
    public void setScreenName() {}

    @Override
    public String provideToolbarTitle() {
        // Every title query also posts an event that enables the floating action menu in browse
        // mode and disables it in search mode.
        if (isBrowse()) {
            enableFloatingActionMenu(true);
            return mFolderName;
        } else {
            enableFloatingActionMenu(false);
            return "Search " + Helper.surroundWithDoubleQuotes(mSearchQuery);
        }
    }

    private void enableFloatingActionMenu(boolean enable) {
        App.eventBus.post(
                EventEnableFam
                        .newBuilder()
                        .withEnable(enable)
                        .build()
        );
    }

    /**
     * fetchFolderListing touches the swipe layout, the RecyclerView and the adapter, so this
     * listing start needs setViewBehaviour to have run already.
     */
    @Override
    public void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        fileHelper = FileHelper.with(fragmentContext.getApplicationContext());

        sAnimationDuration = fragmentContext.getResources().getInteger(
                R.integer.fragment_animation_duration);

        // Chooses the secure-folder flow by state; each password flow ends in
        // fetchFolderListing(0) only after the server accepts the password.
        if ("1".equals(mEncrypted)) {
            Timber.d("Folder state: 1");
            showInitSecureFolderDialog();
        } else if ("2".equals(mEncrypted) && App.prefs.getPassHash() == null) {
            Timber.d("Folder state: 2");
            showSecureFolderDialog();
        } else {
            Timber.d("Folder state: 0");
            fetchFolderListing(0);
            // Only the plain branch announces the current folder; the secure branches list the
            // folder without posting this event.
            App.eventBus.post(
                    EventUpdateCurrentFolder
                            .newBuilder()
                            .withFolderId(mFolderId)
                            .withFolderName(mFolderName)
                            .build()
            );
        }

        // The camera path is prepared up front and prepared again in openCamera. Registering this
        // fragment as the result listener lets FileHelper's directory picks reach
        // onDefaultFolderSelected and onAutoBackupFolderSelected.
        prepareCameraStorage();
        fileHelper.setFileResultListener(this);
    }

    @Override
    public void setViewBehaviour() {
        setupFileSystemListingRecyclerView();

        mSwipeRefreshLayout.setColorSchemeResources(R.color.accent);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void extractArguments() {
        super.extractArguments();

        mFolderId = getArguments().getString("ARGS_FOLDER_ID");
        mFolderName = getArguments().getString("ARGS_FOLDER_NAME");
        mSearchQuery = getArguments().getString("ARGS_SEARCH_QUERY");
        mMode = getArguments().getInt("ARGS_MODE");
        mEncrypted = getArguments().getString("ARGS_ENCRYPTED");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Clears the shared static FILES list when this fragment is destroyed, then cancels every
        // stored call so that its callbacks stop at their cancellation checks.
        if (FILES != null) FILES.clear();

        if (mFolderListingRequest != null) {
            mFolderListingRequest.cancel();
        }

        if (mFileRenameRequest != null) {
            mFileRenameRequest.cancel();
        }

        if (mFolderRenameRequest != null) {
            mFolderRenameRequest.cancel();
        }

        if (mTrashFolderRequest != null) {
            mTrashFolderRequest.cancel();
        }

        if (mTrashFileRequest != null) {
            mTrashFileRequest.cancel();
        }

        if (mCreateFolderRequest != null) {
            mCreateFolderRequest.cancel();
        }

        if (mListingRecyclerView != null) {
            mListingRecyclerView.clearAnimation();
        }

        super.onDestroy();
    }

    /**
     * Takes the server's folder update time from the accumulated reply, or "0" when there is none,
     * as on every offset-0 fetch, since that resets the reply first.
     */
    private String getLastRequestTime() {
        return mFolderListingResponse != null ?
                mFolderListingResponse.getDirUpdateTime() : "0";
    }

    /**
     * Loads one page at the given offset. Offset 0 reloads from scratch, and larger offsets
     * append; the callback merges the reply, records the offset and request time, and refreshes
     * the empty or list view.
     */
    private void fetchFolderListing(final Integer offset) {
        canLoadItems = false;

        // A reload swaps in a new scroll listener so its page counting starts over. It also resets
        // the offset and the stored reply, so the request sends "0" as its last request time and
        // the reply replaces the old one instead of merging with it.
        if (offset == 0) {
            mListingRecyclerView.clearOnScrollListeners();
            mListingRecyclerView.addOnScrollListener(
                    getRecyclerViewScrollListener(
                            (LinearLayoutManager) mListingRecyclerView.getLayoutManager()));
            lastKnownOffset = 0;
            mFolderListingResponse = null;
        }

        // A swipe refresh shows its own spinner, so the global progress is shown only otherwise;
        // both callbacks undo whichever one was used.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            App.get().showProgress(Progress.MAIN);
        }

        FolderListingRequest folderListingRequest;

        if (isBrowse()) {
            folderListingRequest = FolderListingRequest
                    .newBuilder()
                    .withFolderId(mFolderId)
                    .withSessionId(App.prefs.getLoginResponse().getSessionID())
                    .withOffset(offset)
                    .withLastRequestTime(getLastRequestTime())
                    .withEncryptionSupported("1")
                    .build();
        } else {
            folderListingRequest = FolderListingRequest
                    .newBuilder()
                    .withFolderId(mFolderId)
                    .withSessionId(App.prefs.getLoginResponse().getSessionID())
                    .withSearchQuery(mSearchQuery)
                    .withOffset(offset)
                    .withLastRequestTime(getLastRequestTime())
                    .withEncryptionSupported("1")
                    .build();
        }

        // The field now points at this call, so a cancellation check in an older callback tests
        // the newest call.
        mFolderListingRequest = ProxyService.getFolderListing(folderListingRequest);
        mFolderListingRequest.enqueue(new Callback<FolderListingResponse>() {
            @Override
            public void onResponse(Call<FolderListingResponse> call,
                                   Response<FolderListingResponse> response) {
                // Progress is hidden before the cancellation checks, so the indicator never stays
                // up after a cancelled call.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    App.get().hideProgress(Progress.MAIN);
                }

                if (call.isCanceled()) return;

                if (mFolderListingRequest != null && mFolderListingRequest.isCanceled())
                    return;

                if (response.isSuccessful() && response.body() != null) {
                    // The request offset goes along with the parsed items, so the adapter gets the
                    // same offset that was requested.
                    mFileSystemAdapter.addNewItems(offset, parseListingResponse(response.body()));

                    if (folderListingRequest.getOffset() == 0) scrollRecyclerViewToTop();

                    // Must run before the next two lines, because after an offset-0 reset
                    // mFolderListingResponse is null until this assigns it.
                    actualizeResponse(response.body());
                    lastKnownOffset = folderListingRequest.getOffset();
                    // The offset and request time are written back onto the stored reply as
                    // strings, kept together with the data they produced.
                    mFolderListingResponse.setLastKnownOffset(lastKnownOffset + "");
                    mFolderListingResponse.setLastRequestTime(folderListingRequest.getLastRequestTime());

                    showRecyclerView();

                    // A refresh caused by an upload shows its snackbar only after the list holding
                    // the new file has been drawn.
                    if (mLastUploadedFile != null)
                        showUploadSnackbar(mLastUploadedFile);
                } else {
                    // A 401 returns without a toast; only other error codes show the parsed error
                    // body.
                    if (response.code() == 401) {
                        return;
                    }

                    Toast.makeText(fragmentContext, ErrorUtils.parseError(response.errorBody()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FolderListingResponse> call, Throwable t) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    App.get().hideProgress(Progress.MAIN);
                }

                if (call.isCanceled()) return;

                if (mFolderListingRequest != null && mFolderListingRequest.isCanceled())
                    return;

                // Unlike the response path, the failure path also checks isAdded before showing
                // its toast.
                if (!isAdded()) return;

                Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for an existing secure-folder password and passes it to fetchSecuredFolderAuth; the
     * dialog closes whatever the outcome.
     */
    private void showSecureFolderDialog() {
        MaterialDialog.Builder pwdDialog;

        pwdDialog = Helper.getSecureFolderPasswordDialog(fragmentContext);

        // Passing false for allowEmptyInput keeps the positive button disabled while the field is
        // empty; the text is read only when the positive button is pressed.
        pwdDialog.input("", "", false, (dialog, input) -> {

        }).onPositive((dialog, action) -> {
            fetchSecuredFolderAuth(dialog.getInputEditText().getEditableText().toString());
            dialog.dismiss();
        }).build().show();
    }

    /**
     * First-time set-up: Encryption turns the password into a hash and a user id, and
     * initSecuredFolderAuth registers them before the normal login runs with the same password.
     */
    private void showInitSecureFolderDialog() {
        MaterialDialog.Builder pwdDialog;

        pwdDialog = Helper.getInitSecureFolderPasswordDialog(fragmentContext);

        pwdDialog.input("", "", false, (dialog, input) -> {

        }).onPositive((dialog, action) -> {
            String password = dialog.getInputEditText().getEditableText().toString();
            encryption.initSecureFolder(password, (passwordHash, userID) -> initSecuredFolderAuth(passwordHash, userID, password));
            dialog.dismiss();
        }).build().show();
    }

    /**
     * Fetches the folder's auth data, lets Encryption derive an auth key and a pass hash from it
     * and the password, and sends them on to securedFolderAuth. A reply with no body ends the flow
     * silently.
     */
    private void fetchSecuredFolderAuth(final String password) {
        ProxyService.getSecureFolderAuth(mFolderId, new Callback<SecureFolderAuthResponse>() {
            @Override
            public void onResponse(Call<SecureFolderAuthResponse> call, Response<SecureFolderAuthResponse> response) {
                if (call.isCanceled()) return;

                if (response.body() != null) {
                    SecureFolderAuthResponse securedFolderResponse = response.body();

                    encryption.authSecureFolder(
                            password,
                            securedFolderResponse.convertDataToByteBuffer(),
                            (authKey, byteArray) -> securedFolderAuth(authKey, byteArray));
                }
            }

            @Override
            public void onFailure(Call<SecureFolderAuthResponse> call, Throwable t) {
                if (call.isCanceled()) return;

                if (!isAdded()) return;

                Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * On 200 it stores the pass hash, lists the folder and marks the state "2". Any other code
     * clears the hash, shows a toast and opens the password dialog again, so a wrong password
     * loops until a right one is given or the dialog is dismissed.
     */
    private void securedFolderAuth(final String authKey, final byte[] passHash) {
        ProxyService.secureFolderAuth(mFolderId, authKey, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (call.isCanceled()) return;

                Timber.d("securedFolderAuth code: " + response.code());

                if (response.code() == 200) {
                    App.prefs.setPassHash(passHash);
                    fetchFolderListing(0);
                    mEncrypted = "2";
                } else {
                    App.prefs.clearPassHash();
                    Toast.makeText(fragmentContext, getString(R.string.password_not_correct), Toast.LENGTH_SHORT).show();
                    showSecureFolderDialog();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (call.isCanceled()) return;

                if (!isAdded()) return;

                Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The set-up result is only logged: success and failure both go on to login with the same
     * password.
     */
    private void initSecuredFolderAuth(final String passwordHash, String userID, final String password) {
        ProxyService.secureFolderInit(mFolderId, passwordHash, userID, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (call.isCanceled()) return;

                Timber.d("code: " + response.code());
                fetchSecuredFolderAuth(password);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (call.isCanceled()) return;

                if (!isAdded()) return;

                Timber.d("error code: " + ErrorUtils.parseError(t));
                fetchSecuredFolderAuth(password);
            }
        });
    }

    // Accept new folder listing response and actualize local response
    private void actualizeResponse(FolderListingResponse newResponse) {
        // The first reply after a reset becomes the stored object itself, so the offset and time
        // setters in the callback write into that reply.
        if (mFolderListingResponse == null) {
            mFolderListingResponse = newResponse;
        } else {
            mFolderListingResponse.updateWithNewerResponse(newResponse);
        }
    }

    private void scrollRecyclerViewToTop() {
        LinearLayoutManager llm = (LinearLayoutManager) mListingRecyclerView.getLayoutManager();
        // Offset 0 puts the first item flush with the top edge, whatever the list's current scroll
        // position.
        llm.scrollToPositionWithOffset(0, 0);
    }

    private void showUploadSnackbar(CloseFileUploadResponse response) {
        // Cleared before the snackbar is built, so one upload is announced only once even if more
        // listings load.
        mLastUploadedFile = null;

        Snackbar mSnackbar = Snackbar.make(
                getActivity().findViewById(R.id.main_coordinator_layout),
                getString(R.string.file_uploaded), Snackbar.LENGTH_LONG
        );

        mSnackbar.setAction(getString(R.string.open), view -> {
            // The Open action wraps the upload reply in a FileSystemItem and routes it like a
            // tapped file.
            openPreviewScreen(new FileSystemItem(response));
        });

        mSnackbar.show();
    }

    private void showDynamicSnackbar(String message) {
        Snackbar mSnackbar = Snackbar.make(
                getActivity().findViewById(R.id.main_coordinator_layout),
                message, Snackbar.LENGTH_LONG
        );

        // The OK action does nothing beyond giving the user a way to dismiss the snackbar early.
        mSnackbar.setAction(R.string.ok, view -> {

        });

        mSnackbar.show();
    }

    /**
     * Builds the list, the adapter, the layout and the dividers once per view. This fragment is
     * passed twice, serving as both of the adapter's listener arguments.
     */
    private void setupFileSystemListingRecyclerView() {
        mFileSystemItemList = new ArrayList<>();
        mFileSystemAdapter = new FileSystemAdapter(mFileSystemItemList, Glide.with(this), this, this);

        LinearLayoutManager llm = new LinearLayoutManager(fragmentContext);
        FileSystemItemDecoration decoration = new FileSystemItemDecoration(fragmentContext, DividerItemDecoration.VERTICAL);

        mListingRecyclerView.setLayoutManager(llm);
        mListingRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mListingRecyclerView.addItemDecoration(decoration);
        mListingRecyclerView.setAdapter(mFileSystemAdapter);
        // First scroll listener; each offset-0 fetch replaces it with a fresh one.
        mListingRecyclerView.addOnScrollListener(getRecyclerViewScrollListener(llm));
    }

    private EndlessRecyclerViewScrollListener getRecyclerViewScrollListener(LinearLayoutManager linearLayoutManager) {
        return new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging needs at least 100 items and no swipe refresh. With 100 items and
                // lastKnownOffset 0 it asks for offset 100; with 60 items it asks for nothing.
                Timber.d(page + " / " + totalItemsCount);
                boolean shouldScrollMore = shouldScrollMore(totalItemsCount);
                Timber.d("shouldScrollMore: " + shouldScrollMore);

                if (shouldScrollMore && !mSwipeRefreshLayout.isRefreshing())
                    fetchFolderListing(lastKnownOffset + 100);
            }

            @Override
            public boolean canLoad() {
                // Blocks further page loads while a fetch is running or after an empty page.
                return canLoadItems;
            }
        };
    }

    /**
     * Folders come first and files after, in server order; 3 folders and 5 files give 8 items with
     * the folders at positions 0 to 2.
     */
    private List<FileSystemItem> parseListingResponse(FolderListingResponse fileSystemListing) {
        List<FileSystemItem> items = new ArrayList<>();

        for (int i = 0; i < fileSystemListing.getFolders().size(); i++) {
            items.add(new FileSystemItem(fileSystemListing.getFolders().get(i)));
        }

        for (int i = 0; i < fileSystemListing.getFiles().size(); i++) {
            items.add(new FileSystemItem(fileSystemListing.getFiles().get(i)));
        }

        // An empty page is taken as the end of the listing and stops paging.
        canLoadItems = items.size() != 0;

        return items;
    }

    private boolean shouldScrollMore(int totalItemCount) {
        // 100 is the page step that onLoadMore adds to the offset; a total below that is treated
        // as a single partial page.
        return totalItemCount >= 100;
    }

    private void showRecyclerView() {
        // Checks the list handed to the adapter at setup. A non-empty list hides the empty text
        // and fades the RecyclerView in from transparent; an empty one only shows the mode's empty
        // text and leaves the RecyclerView's visibility as it was.
        if (Helper.checkIfListIsValid(mFileSystemItemList)) {
            mEmptyView.setVisibility(View.INVISIBLE);
            mListingRecyclerView.setAlpha(0.0f);
            mListingRecyclerView.setVisibility(View.VISIBLE);

            mListingRecyclerView
                    .animate()
                    .alpha(1.0f)
                    .setDuration(sAnimationDuration * 2)
                    .start();
        } else {
            mEmptyView.setText(getEmptyTextResourceId());
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private int getEmptyTextResourceId() {
        return isBrowse() ? R.string.empty_folder : R.string.no_search_results;
    }

    @Override
    public void onRefresh() {
        // Refreshing is set before the fetch, so fetchFolderListing skips the global progress and
        // its callbacks stop the swipe spinner instead.
        mSwipeRefreshLayout.setRefreshing(true);
        fetchFolderListing(0);
    }

    @Override
    public void onFileItemClick(FileSystemItem fileSystemItem) {
        openPreviewScreen(fileSystemItem);
    }

    @Override
    public void onFolderItemClick(FileSystemItem fileSystemItem) {
        // Pushes a new browse fragment onto the back stack with the item's id, name and encrypted
        // state, so entering a secure subfolder runs its password flow.
        App.get().goToScreen(
                EventReplaceMainFragment
                        .newBuilder()
                        .withAddToBackStack(true)
                        .withFragment(
                                newInstance(fileSystemItem.getId(),
                                        fileSystemItem.getText(),
                                        fileSystemItem.getEncrypted())
                        ).build()
        );
    }

    @Override
    public void onOptionClick(FileSystemItem fileSystemItem, int optionId) {
        switch (optionId) {
            case OptionsBottomSheet.OPTION_EDIT:
                showRenameDialog(fileSystemItem);
                break;
            case OptionsBottomSheet.OPTION_SHARE:
                // Items whose access value is 0 show a warning before sharing; the others share
                // their link at once.
                if (fileSystemItem.getAccess() == 0) {
                    showAccessWarningDialog(fileSystemItem);
                } else {
                    shareFileUrl(fileSystemItem);
                }
                break;
            case OptionsBottomSheet.OPTION_DOWNLOAD:
                // Download only posts an event with the id, name, size and encryption flag; the
                // item is not fetched here.
                App.eventBus.post(
                        new EventStartFileDownload(
                                fileSystemItem.getId(),
                                fileSystemItem.getText(),
                                fileSystemItem.getByteSize(),
                                fileSystemItem.isFileEncrypted()
                        )
                );
                break;
            case OptionsBottomSheet.OPTION_DELETE:
                showTrashDialog(fileSystemItem);
                break;
        }
    }

    /**
     * getFileType decides the route: images go to the gallery, and video and audio go to the
     * player. Other types need a writable download folder stored in prefs as a tree URI; without
     * one the item is kept and the user is asked to pick a folder.
     */
    private void openPreviewScreen(FileSystemItem fileSystemItem) {
        String fileType = FileProvider.getFileType(fileSystemItem.getText());
        switch (fileType) {
            case "Image":
                openMediaFile(fileSystemItem, GalleryActivity.class);
                break;
            case "Video":
                openMediaFile(fileSystemItem, PlayerActivity.class);
                break;
            case "Audio":
                openMediaFile(fileSystemItem, PlayerActivity.class);
                break;
            default:
                if (App.prefs.getDownloadFolder() == null) {
                    fileToOpenUponDirSelection = fileSystemItem;
                    displayPickDirectoryDialog();
                    return;
                }

                DocumentFile downloadDir =
                        DocumentFile.fromTreeUri(fragmentContext,
                                Uri.parse(App.prefs.getDownloadFolder()));

                if (downloadDir == null || !downloadDir.canWrite()) {
                    fileToOpenUponDirSelection = fileSystemItem;
                    displayPickDirectoryDialog();
                } else {
                    openFile(fileSystemItem);
                }
        }
    }

    private void displayPickDirectoryDialog() {
        new MaterialDialog.Builder(fragmentContext)
                .title(getString(R.string.select_downloads_destination))
                .content(getString(R.string.please_select_custom_destination))
                .contentColorRes(R.color.textPrimary)
                .positiveText(getString(R.string.select_destination))
                .onPositive((dialog, which) -> {
                    // Uses the FileHelper that has this fragment registered as its result
                    // listener, so picking a folder leads to onDefaultFolderSelected, which opens
                    // the kept item.
                    fileHelper.displayDefaultDirectoryPicker(FragmentFileSystemListing.this);
                })
                .build()
                .show();
    }

    private void openFile(FileSystemItem fileSystemItem) {
        // Looks the item up among files loaded so far; an item not in the stored reply gets the
        // "unavailable" toast.
        File fileToOpen = getFileByFileSystemItemId(fileSystemItem.getId());

        if (fileToOpen != null) {
            // Casts the host to MainActivity, so this fragment needs that activity to pass the
            // download-in-progress flag to the preview.
            boolean anotherDownloadInProgress =
                    (getActivity() != null && ((MainActivity) getActivity()).getDownloadRequest() != null);

            Intent intent = new Intent(fragmentContext, PreviewActivity.class);
            intent.putExtra("ARGS_FILE", fileToOpen);
            intent.putExtra("ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS", anotherDownloadInProgress);

            fragmentContext.startActivity(intent);
        } else {
            Toast.makeText(fragmentContext, "File is currently unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects every loaded file whose type, from getFileType on its name, matches the clicked
     * item's. Clicking an image on a page with 3 images and 2 videos yields those 3 images, and
     * files on pages not yet fetched are left out.
     */
    private ArrayList<File> filterGeneric(FileSystemItem clicked) {
        ArrayList<File> filtered = new ArrayList<>();
        String fileType = FileProvider.getFileType(clicked.getText());

        if (mFolderListingResponse == null) return filtered;

        for (int i = 0; i < mFolderListingResponse.getFiles().size(); i++) {
            if (fileType.equals(FileProvider.getFileType(mFolderListingResponse.getFiles().get(i).getName()))) {
                filtered.add(mFolderListingResponse.getFiles().get(i));
            }
        }

        return filtered;
    }

    /**
     * Shows progress and filters the files on the calling thread, then builds the links on a
     * worker thread. setDownloadLink changes the same File objects that the stored reply holds.
     */
    public void openMediaFile(FileSystemItem clicked, final Class<?> activityToOpen) {
        App.get().showProgress(Progress.MAIN);
        // Filtered here on the main thread, which alone replaces or merges the listing.
        ArrayList<File> mFiles = filterGeneric(clicked);

        (new Thread(() -> {
            Intent mDestinationIntent = new Intent(fragmentContext, activityToOpen);

            for (int i = 0; i < mFiles.size(); i++) {
                Uri.Builder mUriBuilder = new Uri.Builder();

                mUriBuilder
                        .scheme(Helper.getApiProtocol())
                        .encodedAuthority(Helper.getApiUrlAuthority())
                        .appendPath("api")
                        .appendPath("download")
                        .appendPath("file.json")
                        .appendPath(mFiles.get(i).getFileId())
                        .appendQueryParameter("session_id", App.prefs.getLoginResponse().getSessionID());

                mFiles.get(i).setDownloadLink(mUriBuilder.build().toString());
            }

            // The activity gets only the clicked item's id; the list of files reaches it through
            // the static FILES.
            mDestinationIntent.putExtra("ARGS_FILE_ID", clicked.getId());

            // FILES is replaced on the worker thread before the post below, so it is complete
            // before the activity starts.
            FILES.clear();
            FILES.addAll(mFiles);

            (new Handler(fragmentContext.getMainLooper())).post(() -> {
                App.get().hideProgress(Progress.MAIN);
                fragmentContext.startActivity(mDestinationIntent);
            });
        })).start();
    }

    @Subscribe
    public void onEvent(EventShowPicker showPicker) {
        // Picker requests arrive on the event bus; unknown types are ignored.
        switch (showPicker.getType()) {
            case EventShowPicker.PICK_FILE:
                pickFile();
                break;
            case EventShowPicker.PICK_PHOTO:
                pickPhoto();
                break;
            case EventShowPicker.PICK_CAMERA:
                useCamera();
                break;
        }
    }

    private void pickPhoto() {
        // Opens a document chooser for images, and the result comes back under IMAGE_GALLERY.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(Intent.createChooser(i, getString(R.string.pleaseselect_image)), IMAGE_GALLERY);
    }

    private void pickFile() {
        // Allows several openable files of any type, whose URIs arrive as ClipData under
        // ALL_FILES_TYPES.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().getPath()), "*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(i, getString(R.string.pleaseselect_file)), ALL_FILES_TYPES);
    }

    public void useCamera() {
        // Below Marshmallow there are no runtime permissions, so the camera opens at once;
        // otherwise Dexter checks CAMERA and the onPermission callbacks decide what happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openCamera();
        } else {
            initializeDexterFactory();
            mDexterPermissionFactory.check();
        }
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new timestamped path is made for each shot, so earlier photos are not overwritten; it
        // must exist before the URI below is built from it.
        prepareCameraStorage();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForCameraIntent());
        startActivityForResult(intent, IMAGE_CAMERA);
    }

    // Function retrieves URI
    public Uri getUriForCameraIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return androidx.core.content.FileProvider.getUriForFile(fragmentContext, "com.opendrive.android.provider", output);
        } else {
            return Uri.fromFile(output);
        }
    }

    private void prepareCameraStorage() {
        // Uses the app-specific external DCIM directory with an "odrive" subfolder, and names each
        // file after Helper's camera timestamp with a ".jpeg" ending.
        java.io.File mediaStorageDir = new java.io.File(getContext()
                .getExternalFilesDir(Environment.DIRECTORY_DCIM),
                "odrive");

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        output = new java.io.File(mediaStorageDir,
                Helper.getDateTimeForCameraImageFile() + ".jpeg");
    }

    private void initializeDexterFactory() {
        // Built once and reused by later camera requests, with this fragment as the listener.
        if (mDexterPermissionFactory == null) {
            mDexterPermissionFactory =
                    Dexter
                            .withContext(fragmentContext)
                            .withPermission(Manifest.permission.CAMERA)
                            .withListener(FragmentFileSystemListing.this)
                            .withErrorListener(this::onDexterError);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case FileHelper.SELECT_DEFAULT_DIRECTORY:
                // Directory picks go to FileHelper, which reports back through the FileResult
                // callbacks on this fragment.
                case FileHelper.SELECT_AUTO_BACKUP_DIRECTORY:
                    fileHelper.onActivityResult(requestCode, resultCode, intent);
                    break;
                case IMAGE_GALLERY:
                    uploadFile(intent);
                    break;
                case IMAGE_CAMERA:
                    // The camera writes to EXTRA_OUTPUT and returns no data, so a stand-alone
                    // Intent carrying the output file's URI is built for uploadFile.
                    Intent i = new Intent();
                    i.setData(Uri.fromFile(output));
                    uploadFile(i);
                    break;
                case FileHelper.OPEN_DIRECTORY_REQUEST_CODE:
                    fileHelper.onActivityResult(requestCode, resultCode, intent);

                    Uri treeUri = intent.getData();
                    ContentResolver contentResolver = fragmentContext.getContentResolver();

                    // A persistable read grant keeps the picked tree readable after the app
                    // restarts.
                    contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    for (int j = 0; j < contentResolver.getPersistedUriPermissions().size(); j++) {
                        DocumentFile file = DocumentFile
                                .fromTreeUri(fragmentContext.getApplicationContext(),
                                        contentResolver.getPersistedUriPermissions().get(j).getUri());
                    }

                    break;
                case ALL_FILES_TYPES:
                    // Each picked URI gets a persistable read grant, so the upload can still read
                    // it after this result is handled.
                    if (intent.getClipData() != null &&
                            getContext() != null &&
                            getContext().getContentResolver() != null) {
                        for (int j = 0; j < intent.getClipData().getItemCount(); j++) {
                            Uri uri = intent.getClipData().getItemAt(j).getUri();
                            getContext()
                                    .getContentResolver()
                                    .takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }

                    uploadFile(intent);
            }
        }
    }

    /**
     * Puts the selected URIs in prefs as strings, either every ClipData item or the single data
     * string, then posts an upload event. The event carries only the folder id and encrypted
     * state, so the files reach the uploader through prefs.
     */
    private void uploadFile(Intent intent) {
        if (intent.getClipData() != null) {
            ArrayList<String> filenames = new ArrayList<>();
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                filenames.add(intent.getClipData().getItemAt(i).getUri().toString());
            }
            App.prefs.setUploadFilenames(filenames);
        } else {
            App.prefs.setUploadFilenames(Collections.singletonList(intent.getDataString()));
        }

        EventStartFileUpload eventStartFileUpload = new EventStartFileUpload();
        eventStartFileUpload.setFolderId(mFolderId);
        eventStartFileUpload.setEncrypted(mEncrypted);
        App.eventBus.post(eventStartFileUpload);
    }

    /**
     * Calls the folder rename or the file rename by item type. Success shows a snackbar and
     * reloads from offset 0; a 401 ends quietly, other HTTP errors open an error dialog, and
     * network failures show a toast.
     */
    private void renameFileSystemItem(FileSystemItem fileSystemItem, String newName) {
        App.get().showProgress(Progress.MAIN);

        if (fileSystemItem.isFolder()) {
            mFolderRenameRequest = ProxyService
                    .renameFolder(
                            FolderRenameRequest.newBuilder()
                                    .withFolderId(fileSystemItem.getId())
                                    .withFolderName(newName)
                                    .withSessionId(App.prefs.getLoginResponse().getSessionID())
                                    .build()
                    );

            mFolderRenameRequest.enqueue(new Callback<FolderRenameResponse>() {
                @Override
                public void onResponse(Call<FolderRenameResponse> call, Response<FolderRenameResponse> response) {
                    App.get().hideProgress(Progress.MAIN);

                    if (call.isCanceled()) return;

                    if (mFolderRenameRequest != null && mFolderRenameRequest.isCanceled())
                        return;

                    if (response.isSuccessful()) {
                        showDynamicSnackbar("Folder renamed");
                        fetchFolderListing(0);
                    } else {
                        if (response.code() == 401) return;
                        showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                    }
                }

                @Override
                public void onFailure(Call<FolderRenameResponse> call, Throwable t) {
                    App.get().hideProgress(Progress.MAIN);

                    if (call.isCanceled()) return;

                    if (mFolderRenameRequest != null && mFolderRenameRequest.isCanceled())
                        return;

                    Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            mFileRenameRequest = ProxyService
                    .renameFile(
                            FileRenameRequest.newBuilder()
                                    .withFileId(fileSystemItem.getId())
                                    .withNewFileName(newName)
                                    .withSessionId(App.prefs.getLoginResponse().getSessionID())
                                    .build()
                    );

            mFileRenameRequest.enqueue(new Callback<FileRenameResponse>() {
                @Override
                public void onResponse(Call<FileRenameResponse> call, Response<FileRenameResponse> response) {
                    App.get().hideProgress(Progress.MAIN);

                    if (call.isCanceled()) return;

                    if (mFileRenameRequest != null && mFileRenameRequest.isCanceled())
                        return;

                    if (response.isSuccessful()) {
                        showDynamicSnackbar("File renamed");
                        fetchFolderListing(0);
                    } else {
                        if (response.code() == 401) return;
                        showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                    }
                }

                @Override
                public void onFailure(Call<FileRenameResponse> call, Throwable t) {
                    App.get().hideProgress(Progress.MAIN);

                    if (call.isCanceled()) return;

                    if (mFileRenameRequest != null && mFileRenameRequest.isCanceled())
                        return;

                    Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Trashes a folder or a file by item type, handling results the same way as renames: a reload
     * on success, silence on 401, a dialog for other errors and a toast on failure.
     */
    private void trashFileSystemItem(FileSystemItem fileSystemItem) {
        App.get().showProgress(Progress.MAIN);

        if (fileSystemItem.isFolder()) {
            mTrashFolderRequest = ProxyService
                    .trashFolder(
                            TrashFolderRequest.newBuilder()
                                    .withSessionId(App.prefs.getLoginResponse().getSessionID())
                                    .withFolderId(fileSystemItem.getId())
                                    .build()
                    );

            mTrashFolderRequest.enqueue(new Callback<TrashFolderResponse>() {
                @Override
                public void onResponse(Call<TrashFolderResponse> call, Response<TrashFolderResponse> response) {
                    App.get().hideProgress(Progress.MAIN);

                    if (call.isCanceled()) return;

                    if (mTrashFolderRequest != null && mTrashFolderRequest.isCanceled())
                        return;

                    if (response.isSuccessful()) {
                        showDynamicSnackbar("Folder moved to trash");
                        fetchFolderListing(0);
                    } else {
                        if (response.code() == 401) return;
                        showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                    }
                }

                @Override
                public void onFailure(Call<TrashFolderResponse> call, Throwable t) {
                    App.get().hideProgress(Progress.MAIN);

                    if (call.isCanceled()) return;

                    if (mTrashFolderRequest != null && mTrashFolderRequest.isCanceled())
                        return;

                    Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            mTrashFileRequest = ProxyService
                    .trashFile(
                            TrashFileRequest.newBuilder()
                                    .withSessionId(App.prefs.getLoginResponse().getSessionID())
                                    .withFileId(fileSystemItem.getId())
                                    .build()
                    );

            mTrashFileRequest.enqueue(new Callback<TrashFileResponse>() {
                @Override
                public void onResponse(Call<TrashFileResponse> call, Response<TrashFileResponse> response) {
                    App.get().hideProgress(Progress.MAIN);

                    if (call.isCanceled()) return;

                    if (mTrashFileRequest != null && mTrashFileRequest.isCanceled())
                        return;

                    if (response.isSuccessful()) {
                        showDynamicSnackbar("File moved to trash");
                        fetchFolderListing(0);
                    } else {
                        if (response.code() == 401) return;
                        showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                    }
                }

                @Override
                public void onFailure(Call<TrashFileResponse> call, Throwable t) {
                    App.get().hideProgress(Progress.MAIN);

                    if (call.isCanceled()) return;

                    if (mTrashFileRequest != null && mTrashFileRequest.isCanceled())
                        return;

                    Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void shareFileUrl(FileSystemItem fileSystemItem) {
        // Shares the item's link as plain text with its name as the subject, through a system
        // chooser.
        String link = fileSystemItem.getLink();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileSystemItem.getText());
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);

        String title = getResources().getString(R.string.share_using);
        Intent chooser = Intent.createChooser(sendIntent, title);

        startActivity(chooser);
    }

    private void showAccessWarningDialog(FileSystemItem fileSystemItem) {
        new MaterialDialog.Builder(fragmentContext)
                .title(getString(R.string.warning))
                .content(getString(R.string.access_warning_message))
                .contentColorRes(R.color.textPrimary)
                .positiveText(getString(R.string.share_anyway))
                .negativeText(getString(R.string.cancel))
                .onPositive((dialog, which) -> {
                    // "Share anyway" continues with the same share path that items without the
                    // warning take.
                    dialog.dismiss();
                    shareFileUrl(fileSystemItem);
                })
                .build()
                .show();
    }

    private void showRenameDialog(FileSystemItem fileSystemItem) {
        new MaterialDialog.Builder(fragmentContext)
                .title(R.string.rename)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.rename)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(
                        getRenameInputTextHint(fileSystemItem.isFolder()),
                        FileProvider.trimExtension(fileSystemItem.getText()),
                        false,
                        (dialog, input) -> {

                        }
                )
                .onPositive((dialog, which) -> {
                    renameFileSystemItem(fileSystemItem, buildFileName(dialog.getInputEditText().getEditableText().toString(), fileSystemItem));
                    dialog.dismiss();
                })
                .build()
                .show();
    }

    private void showTrashDialog(FileSystemItem fileSystemItem) {
        new MaterialDialog.Builder(fragmentContext)
                .title(R.string.move_to_trash)
                .content(R.string.trash_item_warning)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.trash)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    trashFileSystemItem(fileSystemItem);
                    dialog.dismiss();
                })
                .build()
                .show();
    }

    /**
     * Folders and items without an extension keep the typed text as it is. Otherwise the dot and
     * extension are appended: an extension "pdf" and the input "summary" give "summary.pdf".
     */
    private String buildFileName(String textToReplace, FileSystemItem fileSystemItem) {
        if (fileSystemItem.isFolder() || TextUtils.isEmpty(fileSystemItem.getExtension())) return textToReplace;

        return textToReplace + "." + fileSystemItem.getExtension();
    }

    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(fragmentContext)
                .title("Error")
                .content(message)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.ok)
                .show();
    }

    private String getRenameInputTextHint(boolean isFolder) {
        return findString(isFolder ? R.string.rename_folder : R.string.rename_file);
    }

    @Subscribe
    public void onEvent(EventMainCreateNewFolder eventMainCreateNewFolder) {
        showCreateFolderDialog();
    }

    /**
     * Creates a folder inside the current one; allowEmptyInput false keeps Create disabled until a
     * name is typed.
     */
    private void showCreateFolderDialog() {
        new MaterialDialog.Builder(fragmentContext)
                .title(R.string.create_new_folder)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.create)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(
                        "New folder name",
                        "",
                        false,
                        (dialog, input) -> {

                        }
                )
                .onPositive((dialog, which) -> {
                    createNewFolder(dialog.getInputEditText().getEditableText().toString());
                    dialog.dismiss();
                })
                .build()
                .show();
    }

    private void createNewFolder(String folderName) {
        App.get().showProgress(Progress.MAIN);

        mCreateFolderRequest = ProxyService
                .createFolder(
                        CreateFolderRequest.newBuilder()
                                .withSessionId(App.prefs.getLoginResponse().getSessionID())
                                .withFolderName(folderName)
                                .withFolderSubParent(mFolderId)
                                .build()
                );

        mCreateFolderRequest.enqueue(new Callback<CreateFolderResponse>() {
            @Override
            public void onResponse(Call<CreateFolderResponse> call, Response<CreateFolderResponse> response) {
                App.get().hideProgress(Progress.MAIN);

                if (call.isCanceled()) return;

                if (mCreateFolderRequest != null && mCreateFolderRequest.isCanceled())
                    return;

                if (response.isSuccessful()) {
                    showDynamicSnackbar("Folder created");
                    fetchFolderListing(0);
                } else {
                    if (response.code() == 401) return;
                    showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<CreateFolderResponse> call, Throwable t) {
                App.get().hideProgress(Progress.MAIN);

                if (call.isCanceled()) return;

                if (mCreateFolderRequest != null && mCreateFolderRequest.isCanceled())
                    return;

                Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isBrowse() {
        return mMode == MODE_BROWSE;
    }

    /**
     * Matches by substring on each loaded file's extension, not by equality.
     */
    private ArrayList<File> filterImages() {
        ArrayList<File> images = new ArrayList<>();

        if (mFolderListingResponse == null) return images;

        for (int i = 0; i < mFolderListingResponse.getFiles().size(); i++) {
            String extension = mFolderListingResponse.getFiles().get(i).getExtension();
            if (extension.contains("png")
                    || extension.contains("jpg")
                    || extension.contains("jpeg")
                    || extension.contains("bmp")
                    || extension.contains("gif")) {
                images.add(mFolderListingResponse.getFiles().get(i));
            }
        }

        return images;
    }

    /**
     * Does a linear search of the loaded files by id; it returns null before any reply or when the
     * id is not among loaded files.
     */
    private File getFileByFileSystemItemId(String fileItemId) {
        if (mFolderListingResponse == null) return null;

        for (int i = 0; i < mFolderListingResponse.getFiles().size(); i++) {
            if (mFolderListingResponse.getFiles().get(i).getFileId().equals(fileItemId)) {
                return mFolderListingResponse.getFiles().get(i);
            }
        }

        return null;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        openCamera();
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
        // A plain denial does nothing; only a permanent one offers to open the settings screen.
        if (permissionDeniedResponse.isPermanentlyDenied()) {
            showSettingsDialog();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        showPermissionRationale(permissionToken);
    }

    private void onDexterError(DexterError dexterError) {

    }

    /**
     * Dexter waits for the token, so each button must either continue or cancel the request.
     */
    private void showPermissionRationale(final PermissionToken token) {
        new MaterialDialog.Builder(fragmentContext)
                .title(R.string.grant_permission)
                .content(R.string.grant_camera_permission)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> token.continuePermissionRequest())
                .onNegative((dialog, which) -> token.cancelPermissionRequest())
                .show();
    }

    private void showSettingsDialog() {
        new MaterialDialog.Builder(fragmentContext)
                .title(R.string.open_settings)
                .content(R.string.camera_settings)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> openAppSettings())
                .show();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name opens its own details screen.
        Uri uri = Uri.fromParts("package", fragmentContext.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(EventRefreshCurrentFolder eventRefreshCurrentFolder) {
        // Only refresh events for this fragment's own folder reload the listing, from offset 0,
        // and the reload announces the uploaded file the event carries.
        if (eventRefreshCurrentFolder.getFolderId().equals(mFolderId)) {
            mLastUploadedFile = eventRefreshCurrentFolder.getLastUploadedFile();
            fetchFolderListing(0);
        }
    }

    @Override
    public void onFileSelected(Uri uri) {
        Toast.makeText(fragmentContext, "File selected " + new Gson().toJson(uri), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFolderSelected(Uri uri) {

    }

    @Override
    public void onDefaultFolderSelected(Uri uri) {
        // A null URI means nothing was picked, and any pending file stays remembered.
        if (uri == null) return;

        Timber.d("onDefaultFolderSelected: %s", uri.toString());

        // Opens the file kept by openPreviewScreen, then forgets it so a later folder pick does
        // not open it again.
        if (fileToOpenUponDirSelection != null) {
            openFile(fileToOpenUponDirSelection);
            fileToOpenUponDirSelection = null;
        }
    }

    @Override
    public void onAutoBackupFolderSelected(Uri uri) {
        if (uri == null) return;

        Timber.d("onAutoBackupFolderSelected: %s", uri.toString());

        // Posted sticky so subscribers that register later still get the chosen folder, then
        // backup work starts.
        App.eventBus.postSticky(new EventAutoFolderSelected(uri.toString()));
        App.get().startBackupWork();
    }

    @Override
    public void onFailure() {

    }
}

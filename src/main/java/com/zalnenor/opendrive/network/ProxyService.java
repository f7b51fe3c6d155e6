/*
 * Thin static layer that turns request objects into calls on the Retrofit interfaces returned by
 * NetworkCore. Methods that return a Call leave execution to the caller, who must execute or
 * enqueue it. Methods that take a Callback enqueue the request themselves and return nothing, so
 * the caller cannot cancel it. Several methods read the session id from
 * App.prefs.getLoginResponse() at call time, so they depend on a login response having been stored
 * first. Upload chunks and upload closing go through getUploadAdapter, downloads through
 * getDownloadAdapter, and every other request through getAdapter.
 */
package com.zalnenor.opendrive.network;

import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.network.pojo.file.FileRenameRequest;
import com.zalnenor.opendrive.network.pojo.file.FileRenameResponse;
import com.zalnenor.opendrive.network.pojo.file.TrashFileRequest;
import com.zalnenor.opendrive.network.pojo.file.TrashFileResponse;
import com.zalnenor.opendrive.network.pojo.folder.BackupFilesResponse;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingRequest;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameRequest;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameResponse;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderResponse;
import com.zalnenor.opendrive.network.pojo.securefolders.SecureFolderAuthRequest;
import com.zalnenor.opendrive.network.pojo.securefolders.SecureFolderAuthResponse;
import com.zalnenor.opendrive.network.pojo.securefolders.SecureFolderInitRequest;
import com.zalnenor.opendrive.network.pojo.session.AuthyLoginRequest;
import com.zalnenor.opendrive.network.pojo.session.AuthySmsResponse;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordRequest;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordResponse;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.network.pojo.session.LogoutRequest;
import com.zalnenor.opendrive.network.pojo.upload.CheckFileExistsByNameRequest;
import com.zalnenor.opendrive.network.pojo.upload.CheckFileExistsByNameResponse;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileRequest;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileResponse;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkRequest;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkResponse;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoRequest;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoResponse;
import com.zalnenor.opendrive.network.pojo.users.SignupRequest;
import com.zalnenor.opendrive.network.pojo.users.SignupResponse;
import com.zalnenor.opendrive.util.App;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state; every method is static and builds a fresh Call on each invocation.
 */
public class ProxyService {

    /**
     * Performs login
     */
    public static Call<LoginResponse> login(final LoginRequest loginRequest) {

        // Unpacks the request into four separate arguments; the LoginRequest object itself is not
        // sent.
        return NetworkCore.getAdapter().login(loginRequest.getUsername(),
                loginRequest.getPassword(), loginRequest.getVersion(),
                loginRequest.getPartnerId());
    }

    /**
     * Requests a password reset for username(email)
     */
    public static Call<ForgotPasswordResponse> forgotPassword(final ForgotPasswordRequest forgotPasswordRequest) {

        // Only the username is sent; nothing else in the request is read.
        return NetworkCore.getAdapter().forgotPassword(forgotPasswordRequest.getUsername());
    }

    /**
     * Performs Signup
     */
    public static Call<SignupResponse> signup(final SignupRequest signupRequest) {

        // Twelve values are passed by position, so their order must match the adapter's signup
        // parameters exactly; two swapped parameters of the same type would not be caught by the
        // compiler.
        return NetworkCore.getAdapter().signup(signupRequest.getUsername(), signupRequest.getPasswd(),
                signupRequest.getVerify_passwd(), signupRequest.getEmail(), signupRequest.getFirst_name(),
                signupRequest.getLast_name(), signupRequest.getReg_ip(),
                signupRequest.getCompany_name(), signupRequest.getPhone(), signupRequest.getLang(),
                signupRequest.getSession_id(), signupRequest.getCreated_by_id());
    }

    /**
     * Loads the folder listing
     */
    public static Call<FolderListingResponse> getFolderListing(final FolderListingRequest folderListingRequest) {

        // The offset is the one argument converted with String.valueOf, so an offset of 20 is sent
        // as "20"; the other eight getters are passed through unchanged.
        return NetworkCore.getAdapter().getFolderListing(folderListingRequest.getSessionId(),
                folderListingRequest.getFolderId(), folderListingRequest.getSearchQuery(),
                folderListingRequest.getLastRequestTime(), folderListingRequest.getSharingId(),
                folderListingRequest.getEncryptionSupported(), folderListingRequest.getOnlySubfolders(),
                folderListingRequest.getWithBreadcrumbs(), String.valueOf(folderListingRequest.getOffset()));
    }

    /**
     * Loads the thumbnail for a file
     */
    public static void getThumbnail(final String cloudId, final Callback<ResponseBody> callback) {

        // If no login response is stored and the getter yields null, this line throws
        // NullPointerException before any request is made; the same holds for every method here
        // that reads App.prefs.
        String sessionId = App.prefs.getLoginResponse().getSessionID();

        // enqueue runs the request off the calling thread and reports the ResponseBody or the
        // failure to callback.
        NetworkCore.getAdapter().getThumbnail(cloudId, sessionId).enqueue(callback);
    }

    /**
     * Get test strings for secure folder
     */
    public static void getSecureFolderAuth(final String folderId, final Callback<SecureFolderAuthResponse> callback) {

        String sessionId = App.prefs.getLoginResponse().getSessionID();

        NetworkCore.getAdapter().getSecureFolderAuth(folderId, sessionId).enqueue(callback);
    }

    /**
     * Test hash for secure folder auth
     */
    public static void secureFolderAuth(final String folderId, final String hash, final Callback<Void> callback) {

        // Unlike getSecureFolderAuth, this sends a request object built here from folderId, hash
        // and the stored session id rather than separate arguments.
        SecureFolderAuthRequest request = new SecureFolderAuthRequest();
        request.setFolderId(folderId);
        request.setSessionId(App.prefs.getLoginResponse().getSessionID());
        request.setHash(hash);

        // The Callback is typed Void, so only success or failure is reported, not a body.
        NetworkCore.getAdapter().secureFolderAuth(request).enqueue(callback);
    }

    /**
     * Performs logout
     */
    public static void logout(final Callback<ResponseBody> callback) {

        String sessionId = App.prefs.getLoginResponse().getSessionID();

        // The session id is wrapped in a LogoutRequest here; callers supply only the callback.
        NetworkCore.getAdapter().logout(new LogoutRequest(sessionId)).enqueue(callback);
    }

    /**
     * Perform File Rename
     */
    public static Call<FileRenameResponse> renameFile(final FileRenameRequest request) {

        // The request object is forwarded whole, and nothing is added from App.prefs, unlike the
        // Callback-based methods.
        return NetworkCore.getAdapter().renameFile(request);
    }

    /**
     * Perform Folder Rename
     */
    public static Call<FolderRenameResponse> renameFolder(final FolderRenameRequest request) {

        return NetworkCore.getAdapter().renameFolder(request);
    }

    /**
     * Checks by file names whether the files exists in a folder
     */
    public static void checkFileExistsByName(final CheckFileExistsByNameRequest request,
                                             final Callback<CheckFileExistsByNameResponse> callback) {

        // Folder id, session id and the list of names all come from the request, so the session id
        // here comes from the caller rather than App.prefs.
        NetworkCore.getAdapter().checkFileExistsByName(request.getFolderId(),
                request.getSessionId(), request.getFileNames()).enqueue(callback);
    }

    /**
     * Creates a file
     */
    public static Call<CreateFileResponse> createFile(final CreateFileRequest request) {

        return NetworkCore.getAdapter().createFile(request);
    }

    /**
     * Opens a file upload
     */
    public static Call<OpenFileUploadResponse> openFileUpload(final OpenFileUploadRequest request) {

        return NetworkCore.getAdapter().openFileUpload(request);
    }

    /**
     * Uploads a file chunk
     */
    public static Call<UploadFileChunkResponse> uploadFileChunk2(final UploadFileChunkRequest request) {

        // Goes through the upload adapter, unlike createFile and openFileUpload; the six values
        // are passed as separate arguments.
        return NetworkCore.getUploadAdapter().uploadFileChunk2(request.getSessionId(), request.getFileId(),
                request.getTempLocation(), request.getChunkOffset(),
                request.getChunkSize(), request.getPart());
    }

    /**
     * Gets account information
     */
    public static Call<GetAccountInfoResponse> getAccountInfo(final GetAccountInfoRequest request) {

        // Only the session id is read from the request.
        return NetworkCore.getAdapter().getAccountInfo(request.getSessionId());
    }

    /**
     * Trashes(deletes) file
     */
    public static Call<TrashFileResponse> trashFile(final TrashFileRequest request) {

        return NetworkCore.getAdapter().trashFile(request);
    }

    /**
     * Trashes folder
     */
    public static Call<TrashFolderResponse> trashFolder(final TrashFolderRequest request) {

        return NetworkCore.getAdapter().trashFolder(request);
    }

    /**
     * Create a Folder
     */
    public static Call<CreateFolderResponse> createFolder(final CreateFolderRequest request) {

        return NetworkCore.getAdapter().createFolder(request);
    }

    /**
     * Closes the file upload
     */
    public static Call<CloseFileUploadResponse> closeFileUpload(final CloseFileUploadRequest request) {

        // Uses the upload adapter like uploadFileChunk2, while the matching openFileUpload uses
        // getAdapter.
        return NetworkCore.getUploadAdapter().closeFileUpload(request);
    }

    /**
     * Downloads a file
     */
    public static Call<ResponseBody> downloadFile(final DownloadFileRequest request) {

        // Uses the download adapter and passes ten values by position; inline is the only Boolean,
        // and any builder field left unset arrives as null.
        return NetworkCore.getDownloadAdapter().downloadFile(request.getFileId(),
                request.getSessionId(), request.getOffset(), request.getInline(),
                request.getSharingId(), request.getTest(), request.getBackup(),
                request.getApp(), request.getTempAuth(), request.getPreview());
    }

    /**
     * Performs Authy login
     */
    public static Call<Void> authyLogin(final AuthyLoginRequest request) {

        // Sends the session id and the code as two arguments; the Void result carries only the
        // HTTP status.
        return NetworkCore.getAdapter().authyLogin(request.getSessionId(), request.getAuthCode());
    }

    /**
     * Requests Authy token via SMS
     */
    public static Call<AuthySmsResponse> authyTokenViaSms(String sessionId) {

        // Takes the session id as a parameter instead of reading App.prefs.
        return NetworkCore.getAdapter().authyTokenViaSms(sessionId);
    }

    /**
     * Sends the folder's data and hash with the stored session id in a SecureFolderInitRequest,
     * and reports only success or failure through callback.
     */
    public static void secureFolderInit(String folderId, String data, String hash,
                                        Callback<Void> callback) {

        LoginResponse loginResponse = App.prefs.getLoginResponse();

        SecureFolderInitRequest request = new SecureFolderInitRequest();
        request.setSessionId(loginResponse.getSessionID());
        request.setFolderId(folderId);
        request.setData(data);
        request.setHash(hash);

        NetworkCore.getAdapter().secureFolderInit(request).enqueue(callback);
    }

    /**
     * Asks the server to delete the signed-in account using the stored session id, the password
     * and an integer reason code, and reports the raw ResponseBody to callback.
     */
    public static void deleteUserAccount(final String password, final int reason, Callback<ResponseBody> callback) {

        NetworkCore.getAdapter().deleteUserAccount(App.prefs.getLoginResponse().getSessionID(),
                password, reason).enqueue(callback);
    }

    /**
     * Runs synchronously with execute, so it blocks the calling thread and must not run on
     * Android's main thread; network failures throw IOException, while HTTP error statuses come
     * back inside the Response.
     */
    public static Response<BackupFilesResponse> getBackupFiles() throws IOException {

        return NetworkCore.getAdapter().getBackupFiles(App.prefs.getLoginResponse().getSessionID()).execute();
    }
}

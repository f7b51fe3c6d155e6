/*
 * Declares the drive service's REST endpoints as a Retrofit interface whose implementation
 * Retrofit builds. Each method only returns a Call, which sends nothing until it is executed or
 * enqueued. @Path values go into the URL and @Query values are appended to it. @Field values are
 * form-encoded into the body on methods marked @FormUrlEncoded, and @Body objects are serialized
 * by the converter the Retrofit instance was built with. Null @Query and @Field arguments are left
 * out of the request, whereas a null @Path argument makes Retrofit throw. A list field such as
 * checkFileExistsByName's name[] is sent once per element, so ["a","b"] becomes name[]=a&name[]=b.
 */
package com.zalnenor.opendrive.network;

import com.zalnenor.opendrive.network.pojo.file.FileRenameRequest;
import com.zalnenor.opendrive.network.pojo.file.FileRenameResponse;
import com.zalnenor.opendrive.network.pojo.file.TrashFileRequest;
import com.zalnenor.opendrive.network.pojo.file.TrashFileResponse;
import com.zalnenor.opendrive.network.pojo.folder.BackupFilesResponse;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameRequest;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameResponse;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderResponse;
import com.zalnenor.opendrive.network.pojo.securefolders.SecureFolderAuthRequest;
import com.zalnenor.opendrive.network.pojo.securefolders.SecureFolderAuthResponse;
import com.zalnenor.opendrive.network.pojo.securefolders.SecureFolderInitRequest;
import com.zalnenor.opendrive.network.pojo.session.AuthySmsResponse;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordResponse;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.network.pojo.session.LogoutRequest;
import com.zalnenor.opendrive.network.pojo.upload.CheckFileExistsByNameResponse;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileRequest;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileResponse;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkResponse;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoResponse;
import com.zalnenor.opendrive.network.pojo.users.SignupResponse;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Package-private, so only classes in this package can reference these endpoints. Paths starting
 * with "/" drop any path the base URL has and resolve from the host root.
 */
interface ApiInterface {

    // SESSION
    @GET("/api/v1/users/authylogin.json/{session_id}/{user_token}")
    Call<Void> authyLogin(@Path("session_id") String sessionId,
                          @Path("user_token") String userToken);

    /**
     * authyLogin just above returns Call<Void>, so only its HTTP status reports the outcome and
     * any body is discarded.
     */
    @GET("/api/v1/users/authytokenviamessage.json/{session_id}")
    Call<AuthySmsResponse> authyTokenViaSms(@Path("session_id") String sessionId);

    /**
     * Credentials travel as form fields in the POST body rather than in the URL, and a null
     * version or partner_id is simply omitted.
     */
    @FormUrlEncoded
    @POST("/api/v1/session/login.json")
    Call<LoginResponse> login(@Field("username") String username,
                              @Field("passwd") String passwd,
                              @Field("version") String version,
                              @Field("partner_id") String partnerId);

    /**
     * ResponseBody is the raw, unparsed reply; whoever reads it must close it to release the
     * connection.
     */
    @POST("/api/v1/session/logout.json")
    Call<ResponseBody> logout(@Body LogoutRequest logoutRequest);

    // FOLDERS
    @GET("/api/v1/folder/list.json/{session_id}/{folder_id}")
    Call<FolderListingResponse> getFolderListing(@Path("session_id") String sessionId,
                                                 @Path("folder_id") String folderId,
                                                 @Query("search_query") String search_query,
                                                 @Query("last_request_time") String last_request_time,
                                                 @Query("sharing_id") String sharing_id,
                                                 @Query("encryption_supported") String encryptionSupported,
                                                 @Query("only_subfolders") String onlySubfolders,
                                                 @Query("with_breadcrumbs") String withBreadcrumbs,
                                                 @Query("offset") String offset);

    /**
     * These three folder calls send their request object as the JSON-converted body and parse the
     * reply into the matching response type.
     */
    @POST("/api/v1/folder.json")
    Call<CreateFolderResponse> createFolder(@Body CreateFolderRequest createFolderRequest);

    @POST("/api/v1/folder/rename.json")
    Call<FolderRenameResponse> renameFolder(@Body FolderRenameRequest folderRenameRequest);

    @POST("/api/v1/folder/trash.json")
    Call<TrashFolderResponse> trashFolder(@Body TrashFolderRequest trashFolderRequest);

    // SECURE FOLDER
    @GET("api/v1/securefolders/auth.json/{session_id}/{folder_id}")
    Call<SecureFolderAuthResponse> getSecureFolderAuth(@Path("folder_id") String folderId,
                                                       @Path("session_id") String sessionId);

    @POST("api/v1/securefolders/auth.json")
    Call<Void> secureFolderAuth(@Body SecureFolderAuthRequest secureFolderAuthRequest);

    /**
     * Call<Void> means success is judged by status code alone.
     */
    @POST("/api/v1/securefolders/init.json")
    Call<Void> secureFolderInit(@Body SecureFolderInitRequest secureFolderInitRequest);

    // USERS
    @GET("/api/v1/users/info.json/{session_id}")
    Call<GetAccountInfoResponse> getAccountInfo(@Path("session_id") String sessionId);

    /**
     * Every field is a String, so an optional value passed as null is omitted from the form body
     * instead of being sent empty.
     */
    @FormUrlEncoded
    @POST("/api/v1/users.json")
    Call<SignupResponse> signup(@Field("username") String username,
                                @Field("passwd") String passwd,
                                @Field("verify_passwd") String verify_passwd,
                                @Field("email") String email,
                                @Field("first_name") String first_name,
                                @Field("last_name") String last_name,
                                @Field("reg_ip") String reg_ip,
                                @Field("company_name") String company_name,
                                @Field("phone") String phone,
                                @Field("lang") String lang,
                                @Field("session_id") String session_id,
                                @Field("created_by_id") String created_by_id);

    /**
     * Only the username is sent, as a single form field.
     */
    @FormUrlEncoded
    @POST("/api/v1/users/forgotpassword.json")
    Call<ForgotPasswordResponse> forgotPassword(@Field("username") String username);

    /**
     * The password and reason travel in this DELETE's form body, so they stay out of the URL. A
     * null deletionReason is omitted.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "/api/v1/users.json/{session_id}", hasBody = true)
    Call<ResponseBody> deleteUserAccount(@Path("session_id") String sessionId,
                                         @Field("password") String password,
                                         @Field("deletion_reason") Integer deletionReason);

    // FILES
    @GET("/api/v1/folder/listbackup.json/{session_id}")
    Call<BackupFilesResponse> getBackupFiles(@Path("session_id") String sessionId);

    @GET("/api/v1/download/file.json/{file_id}")
    @Streaming
    Call<ResponseBody> downloadFile(@Path("file_id") String fileId,
                                    @Query("session_id") String session_id,
                                    @Query("offset") String offset,
                                    @Query("inline") Boolean inline,
                                    @Query("sharing_id") String sharing_id,
                                    @Query("test") String test,
                                    @Query("backup") String backup,
                                    @Query("app") String app,
                                    @Query("temp_auth") String temp_auth,
                                    @Query("preview") String preview);

    /**
     * Rename and trash for files mirror the folder calls: a request object as body and a typed
     * response.
     */
    @POST("/api/v1/file/rename.json")
    Call<FileRenameResponse> renameFile(@Body FileRenameRequest fileRenameRequest);

    @POST("/api/v1/file/trash.json")
    Call<TrashFileResponse> trashFile(@Body TrashFileRequest trashFileRequest);

    // FILE UPLOAD
    @POST("/api/v1/upload/checkfileexistsbyname.json/{folder_id}")
    @FormUrlEncoded
    Call<CheckFileExistsByNameResponse> checkFileExistsByName(@Path("folder_id") String folderId,
                                                              @Query("session_id") String sessionId,
                                                              @Field("name[]") ArrayList<String> names);

    /**
     * Body-based JSON calls like the folder operations; the response types carry whatever the
     * later upload calls need.
     */
    @POST("/api/v1/upload/create_file.json")
    Call<CreateFileResponse> createFile(@Body CreateFileRequest createFileRequest);

    @POST("/api/v1/upload/open_file_upload.json")
    Call<OpenFileUploadResponse> openFileUpload(@Body OpenFileUploadRequest openFileUploadRequest);

    /**
     * A multipart request whose one part carries the chunk bytes, while its position and length
     * ride as query parameters. chunk_offset is a Long so offsets beyond Integer.MAX_VALUE
     * (2147483647) fit. For example, the third 1 MiB chunk uses chunk_offset=2097152 and
     * chunk_size=1048576.
     */
    @Multipart
    @POST("/api/v1/upload/upload_file_chunk2.json/{session_id}/{file_id}")
    Call<UploadFileChunkResponse> uploadFileChunk2(@Path("session_id") String sessionId,
                                                   @Path("file_id") String fileId,
                                                   @Query("temp_location") String temp_location,
                                                   @Query("chunk_offset") Long chunk_offset,
                                                   @Query("chunk_size") Integer chunk_size,
                                                   @Part MultipartBody.Part file);

    /**
     * Sent as a JSON body like createFile and openFileUpload, with the reply parsed into
     * CloseFileUploadResponse.
     */
    @POST("/api/v1/upload/close_file_upload.json")
    Call<CloseFileUploadResponse> closeFileUpload(@Body CloseFileUploadRequest closeFileUploadRequest);

    // FILE THUMBNAIL
    @GET("/api/v1/file/thumb.json/{file_id}")
    Call<ResponseBody> getThumbnail(@Path("file_id") String fileId,
                                    @Query("session_id") String session_id);
}

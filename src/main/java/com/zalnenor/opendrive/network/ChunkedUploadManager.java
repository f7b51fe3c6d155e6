/*
 * Uploads one file, taken from an Intent, to the server in fixed-size chunks through a chain of
 * asynchronous calls: create file, open upload, send chunks one at a time, then close. Each step
 * starts from the success callback of the step before it, and every phase change and error is
 * reported to the UploadTrackCallback. Building the object reads the file metadata, works out the
 * chunk count and opens the input stream. After that, startUploadProcess begins the chain. When
 * encryption is on, each chunk is encrypted before sending and server offsets use a larger chunk
 * stride.
 */
package com.zalnenor.opendrive.network;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileRequest;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileResponse;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkRequest;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkResponse;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.CustomEventUtil;
import com.zalnenor.opendrive.util.Encryption;
import com.zalnenor.opendrive.util.FileMetaData;
import com.zalnenor.opendrive.util.UploadTrackCallback;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ChunkedUploadManager {

    /**
     * Phase codes passed to onUploadPhase, in order 0 to 4 as the upload advances; 5 is reported
     * when a chunk call is found canceled.
     */
    public static final int PHASE_UPLOAD_STARTED = 0;
    public static final int PHASE_CREATE_FILE = 1;
    public static final int PHASE_OPEN_UPLOAD = 2;
    public static final int PHASE_CHUNKED_UPLOAD = 3;
    public static final int PHASE_CLOSE_FILE = 4;
    public static final int PHASE_CANCELED = 5;
    /**
     * Plain bytes read from the stream per request, 1048576; it is also the divisor used to count
     * requests.
     */
    @Expose
    private final int CHUNK_SIZE = 1024 * 1024;
    /**
     * 1107968 bytes, used only as the stride for server chunk offsets when chunks are encrypted.
     */
    private final int ENCRYPTED_CHUNK_SIZE = 1024 * 1082;
    private final String mFolderId;
    private final Intent mIntent;
    private final Context mContext;
    /**
     * Only the exact string "2" turns on chunk encryption and encrypted offsets; any other value,
     * null included, sends plain bytes.
     */
    private final String mEncrypted;
    private final transient UploadTrackCallback mUploadTrackCallback;
    private final Encryption encryption = new Encryption();
    /**
     * Holds the latest chunk call so the callbacks can check it and cancelOngoingRequest can
     * cancel it.
     */
    private Call<UploadFileChunkResponse> mCurrentChunkUploadRequest;
    private CloseFileUploadResponse mLastUploadedFile;
    /**
     * Zero-based index of the chunk now being prepared or sent; it runs from 0 to mRequestsCount -
     * 1.
     */
    private int mCurrentRequest;
    private int mRequestsCount;
    private int mLastChunkSize;
    /**
     * Length of the current request body after shortening or encryption; it is sent as the chunk
     * size.
     */
    private int mCurrentChunkSize;
    /**
     * Running sum of the byte counts the server reports for each chunk, passed on for progress.
     */
    private long totalWritten;
    /**
     * Together with mFileId, set from the create-file response and needed by every chunk and the
     * close request.
     */
    private String mTempLocation;
    private String mFileId;
    /**
     * Read sequentially across chunks, so chunks must be built in index order; it is closed after
     * the last chunk succeeds.
     */
    private transient BufferedInputStream mStream;
    private FileMetaData mFileMetaData;

    /**
     * The constructor runs create at once, so metadata is read and the stream opened at build
     * time.
     */
    private ChunkedUploadManager(Builder builder) {
        mFolderId = builder.mFolderId;
        mEncrypted = builder.mEncrypted;
        mUploadTrackCallback = builder.mUploadTrackCallback;
        mIntent = builder.mIntent;
        mContext = builder.mContext;

        create();
    }

    private void create() {
        mFileMetaData = FileMetaData.generateFileMetadata(mIntent, mContext, mUploadTrackCallback);
        // With no metadata, mStream stays null and startUploadProcess returns without calling
        // anything.
        if (mFileMetaData == null) {
            return;
        }

        mFileMetaData.printAll();
        mCurrentRequest = 0;
        // For 2621440 bytes, count is 2.5, so two full chunks plus a last chunk of 524288 bytes.
        // For exactly 2097152 bytes, count is 2.0 and the last chunk size is 0.
        double count = (double) mFileMetaData.getSize() / CHUNK_SIZE;
        Timber.d("double count = " + count);
        mRequestsCount = (int) count;
        totalWritten = 0;
        // The remainder is always smaller than CHUNK_SIZE, so it fits the int cast; the product is
        // taken in long, as files over 2 GB pass the int range. A value of 0 tells getFileData
        // that every chunk, including the last, is full size.
        mLastChunkSize = (int) (mFileMetaData.getSize() - ((long) CHUNK_SIZE * mRequestsCount));
        // A fractional count means a partial last chunk, which needs one more request (2.5 gives 3
        // requests).
        if (count % 1 != 0) {
            mRequestsCount++;
            Timber.d("count is not round, increase the requests count: " + mRequestsCount);
        } else {
            Timber.d("count is round, leave the requests count as is: " + mRequestsCount);
        }

        Timber.d("last chunk size: " + mLastChunkSize);
        mStream = mFileMetaData.getInputStream(mContext);
    }

    /**
     * Entry point. It does nothing if the stream could not be opened; otherwise it reports the
     * start and begins the create, open, chunks, close chain.
     */
    public void startUploadProcess() {
        if (mStream == null)
            return;

        Timber.d("now uploading " + mIntent.getData());
        mUploadTrackCallback.onUploadPhase(PHASE_UPLOAD_STARTED, mFileMetaData.getFilename());
        createFileRequest();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void uploadChunks() {
        MultipartBody.Part partFile = getFileData();
        // getFileData has already reported the error, and no chunk goes out without its data.
        if (partFile == null)
            return;

        // Offset is the index times the plain chunk size, so chunk 3 starts at 3145728.
        long chunkOffset = (long) CHUNK_SIZE * mCurrentRequest;

        // Encrypted chunks are spaced by the larger stride, so chunk 3 starts at 3323904.
        if ("2".equals(mEncrypted))
            chunkOffset = (long) ENCRYPTED_CHUNK_SIZE * mCurrentRequest;

        UploadFileChunkRequest uploadFileChunkRequest = UploadFileChunkRequest.newBuilder()
                .withSessionId(App.prefs.getLoginResponse().getSessionID())
                .withFileId(mFileId)
                .withTempLocation(mTempLocation)
                .withPart(partFile)
                .withChunkSize(mCurrentChunkSize)
                .withChunkOffset(chunkOffset)
                .build();

        Gson gson = new Gson();
        Timber.d("Request JSON: \n" + gson.toJson(uploadFileChunkRequest));

        // Stored before enqueueing so a cancel issued while the call is in flight is seen in the
        // callbacks.
        mCurrentChunkUploadRequest = ProxyService.uploadFileChunk2(uploadFileChunkRequest);
        mCurrentChunkUploadRequest.enqueue(new Callback<UploadFileChunkResponse>() {
            @Override
            public void onResponse(Call<UploadFileChunkResponse> call, Response<UploadFileChunkResponse> response) {
                // A cancel is reported as PHASE_CANCELED rather than as an error, and the chain
                // stops here.
                if (call.isCanceled() || (mCurrentChunkUploadRequest != null && mCurrentChunkUploadRequest.isCanceled())) {
                    mUploadTrackCallback.onUploadPhase(PHASE_CANCELED, mFileMetaData.getFilename());
                    return;
                }

                if (response.isSuccessful()) {
                    Timber.d("Successful response: " + response.body().getTotalWritten());
                    totalWritten += response.body().getTotalWritten();
                    Timber.d("totalWritten: " + totalWritten);
                    Timber.d("mCurrentRequest: " + mCurrentRequest);
                    Timber.d("mRequestsCount: " + mRequestsCount);

                    if (mCurrentRequest != (mRequestsCount - 1)) { // requests are numbered from 0 to count - 1
                        // Only one chunk is in flight at a time: the next one is read and sent
                        // only after this response succeeds.
                        mCurrentRequest++;
                        uploadChunks();
                    } else {
                        try {
                            // A failure to close is only logged; the close-upload request is still
                            // sent.
                            mStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Timber.d("no more chunks to upload, closing file upload...");
                        closeFileUpload();
                    }
                } else {
                    // A rejected chunk ends this upload with no retry; the caller gets the parsed
                    // server message.
                    String error = ErrorUtils.parseError(response.errorBody());
                    Timber.d("Unsuccessful response: " + error);
                    mUploadTrackCallback.onUploadError(error, mIntent);
                }
                Timber.d("--------------------------------------------------------------------------------------\n");
            }

            @Override
            public void onFailure(Call<UploadFileChunkResponse> call, Throwable t) {
                if (call.isCanceled() || (mCurrentChunkUploadRequest != null && mCurrentChunkUploadRequest.isCanceled())) {
                    mUploadTrackCallback.onUploadPhase(PHASE_CANCELED, mFileMetaData.getFilename());
                    return;
                }

                // Network failures end the upload the same way, with a message from the Throwable
                // overload of parseError.
                mUploadTrackCallback.onUploadError(ErrorUtils.parseError(t), mIntent);
            }
        });
    }

    /**
     * Builds the multipart part for chunk mCurrentRequest by reading the next bytes from the
     * shared stream, sizing the chunk and optionally encrypting it. Returns null after reporting
     * an error when reading or encryption fails.
     */
    private MultipartBody.Part getFileData() {
        try {
            // The stream is opened here if it was not opened at build time.
            if (mStream == null) {
                mStream = mFileMetaData.getInputStream(mContext);
            }

            // Only the last index uses mLastChunkSize, and only when it is non-zero. In the 2.5 MB
            // case, index 2 asks for 524288 bytes and indexes 0 and 1 ask for 1048576.
            if (mLastChunkSize != 0) {
                if (mCurrentRequest == mRequestsCount - 1) {
                    mCurrentChunkSize = mLastChunkSize;
                } else {
                    mCurrentChunkSize = CHUNK_SIZE;
                }
            } else {
                mCurrentChunkSize = CHUNK_SIZE;
            }

            Timber.d("About to initialize byte array with size of: " + mCurrentChunkSize);
            byte[] read = new byte[mCurrentChunkSize];
            // A stream may give fewer bytes than asked in one read, so reading goes on until the
            // chunk is full or the stream ends; a short chunk sends only the bytes read.
            int bytes = 0;
            for (int count; bytes < read.length && (count = mStream.read(read, bytes, read.length - bytes)) != -1; )
                bytes += count;

            if (bytes > 0) {
                Timber.d("Read!");
            }

            // If the stream ends early, the buffer is cut to the bytes actually read, and the
            // reported chunk size follows.
            if (bytes != read.length) {
                read = Arrays.copyOf(read, bytes);
                mCurrentChunkSize = bytes;
            }

            Timber.d("Prepared request: " + mCurrentRequest);
            Timber.d("Bytes read: " + read.length);
            // After encryption, the chunk size becomes the encrypted length, so the size sent
            // matches the body.
            if ("2".equals(mEncrypted)) {
                try {
                    read = encryption.encryptData(read, App.prefs.getPassHash());
                    mCurrentChunkSize = read.length;
                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.d("Encryption error: " + e.getMessage());
                    // A chunk that can't be encrypted is not sent in plain text: this file's upload ends.
                    mUploadTrackCallback.onUploadError(ErrorUtils.parseError(e), mIntent);
                    return null;
                }

                Timber.d("current chunk size: " + mCurrentChunkSize);
            }

            // Gets the whole file size and the bytes written so far, so progress can cover the
            // whole file and not just this chunk.
            ProgressRequestBody fileBody = new ProgressRequestBody(read, mUploadTrackCallback,
                    mFileMetaData.getSize(), totalWritten, mFileMetaData.getMimeType());

            // The chunk goes in the multipart field "file_data", under the file's name.
            return MultipartBody.Part.createFormData("file_data", mFileMetaData.getFilename(), fileBody);
        } catch (IOException e) {
            e.printStackTrace();
            mUploadTrackCallback.onUploadError(ErrorUtils.parseError(e), mIntent);
        }

        return null;
    }

    /**
     * Sends the final request that finishes the upload with the file id, temp location, original
     * size and modification time. The result goes to onUploadClosedSuccessfully or
     * onUploadClosedError.
     */
    private void closeFileUpload() {
        mUploadTrackCallback.onUploadPhase(PHASE_CLOSE_FILE, mFileMetaData.getFilename());

        Long fileTime = null;
        if (mFileMetaData != null && mFileMetaData.getModifDate() != null) {
            String time = mFileMetaData.getModifDate().toString();
            fileTime = mFileMetaData.getModifDate();
            // A value with 13 or more digits is taken as milliseconds and divided down to seconds,
            // so 1234567890123 becomes 1234567890; shorter values are sent as they are.
            if (time.length() >= 13) {
                fileTime /= 1000L;
            }
        }

        CloseFileUploadRequest request = CloseFileUploadRequest.newBuilder()
                .withSessionId(App.prefs.getLoginResponse().getSessionID())
                .withFileId(mFileId)
                .withFileSize(String.valueOf(mFileMetaData.getSize()))
                .withFileTime(fileTime)
                .withTempLocation(mTempLocation)
                .build();

        Gson gson = new Gson();
        Timber.d("Close file request: " + gson.toJson(request));

        Call<CloseFileUploadResponse> closeFileUploadResponseCall = ProxyService.closeFileUpload(request);
        closeFileUploadResponseCall.enqueue(new Callback<CloseFileUploadResponse>() {
            @Override
            public void onResponse(Call<CloseFileUploadResponse> call, Response<CloseFileUploadResponse> response) {
                // A canceled close call returns silently; no PHASE_CANCELED is reported on this
                // path.
                if (call.isCanceled() || (closeFileUploadResponseCall != null && closeFileUploadResponseCall.isCanceled()))
                    return;

                if (response.isSuccessful()) {

                    Gson gson = new Gson();
                    Timber.d("Close success response: " + gson.toJson(response.body()));
                    App.calificar.increaseActivityCount();
                    // Kept for getLastUploadedFile until clearLastUploadedFile is called.
                    mLastUploadedFile = response.body();
                    mUploadTrackCallback.onUploadClosedSuccessfully(response.body(), mIntent);
                } else {
                    // Close errors use their own callback, which takes no intent.
                    mUploadTrackCallback.onUploadClosedError(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<CloseFileUploadResponse> call, Throwable t) {
                if (call.isCanceled() || (closeFileUploadResponseCall != null && closeFileUploadResponseCall.isCanceled()))
                    return;

                mUploadTrackCallback.onUploadClosedError(ErrorUtils.parseError(t));
            }
        });
    }

    /**
     * First server step: registers the file name and size in mFolderId, and gets back the file id
     * and temp location.
     */
    private void createFileRequest() {
        mUploadTrackCallback.onUploadPhase(PHASE_CREATE_FILE, mFileMetaData.getFilename());

        CreateFileRequest createFileRequest = CreateFileRequest.newBuilder()
                .withSessionId(App.prefs.getLoginResponse().getSessionID())
                .withFolderId(mFolderId)
                .withFileSize(mFileMetaData.getSize() + "")
                .withFileName(mFileMetaData.getFilename())
                .build();

        Call<CreateFileResponse> createFileCall = ProxyService.createFile(createFileRequest);
        Timber.d(createFileCall.getClass().toString());

        createFileCall.enqueue(new Callback<CreateFileResponse>() {
            @Override
            public void onResponse(Call<CreateFileResponse> call, Response<CreateFileResponse> response) {
                if (call.isCanceled() || (createFileCall != null && createFileCall.isCanceled()))
                    return;

                if (response.isSuccessful()) {
                    // Both values are saved before the open step, because every later request uses
                    // them.
                    mFileId = response.body().getFileId();
                    mTempLocation = response.body().getTempLocation();
                    openFileForUpload(response.body());
                } else {
                    mUploadTrackCallback.onUploadError(ErrorUtils.parseError(response.errorBody()), mIntent);
                }
            }

            @Override
            public void onFailure(Call<CreateFileResponse> call, Throwable t) {
                if (call.isCanceled() || (createFileCall != null && createFileCall.isCanceled()))
                    return;

                mUploadTrackCallback.onUploadError(ErrorUtils.parseError(t), mIntent);
            }
        });
    }

    /**
     * Second step: opens the upload for the file id from the create response; on success it starts
     * sending chunks from index 0.
     */
    private void openFileForUpload(CreateFileResponse createFileResponse) {
        mUploadTrackCallback.onUploadPhase(PHASE_OPEN_UPLOAD, mFileMetaData.getFilename());

        Call<OpenFileUploadResponse> openFileUploadResponseCall;
        OpenFileUploadRequest openFileUploadRequest = OpenFileUploadRequest.newBuilder()
                .withSessionId(App.prefs.getLoginResponse().getSessionID())
                .withFileId(createFileResponse.getFileId())
                .withFileSize(mFileMetaData.getSize() + "")
                .build();
        openFileUploadResponseCall = ProxyService.openFileUpload(openFileUploadRequest);
        openFileUploadResponseCall.enqueue(new Callback<OpenFileUploadResponse>() {
            @Override
            public void onResponse(Call<OpenFileUploadResponse> call, Response<OpenFileUploadResponse> response) {
                if (call.isCanceled() || (openFileUploadResponseCall != null && openFileUploadResponseCall.isCanceled()))
                    return;

                if (response.isSuccessful()) {
                    mUploadTrackCallback.onUploadPhase(PHASE_CHUNKED_UPLOAD, mFileMetaData.getFilename());
                    uploadChunks();
                } else {
                    mUploadTrackCallback.onUploadError(ErrorUtils.parseError(response.errorBody()), mIntent);
                    // Besides the error callback, an upload-failed event is logged with the file
                    // name, error text and size.
                    CustomEventUtil.eventUploadFailed(mFileMetaData.getFilename(), ErrorUtils.parseError(response.errorBody()), String.valueOf(mFileMetaData.getSize()), mContext);
                }
            }

            @Override
            public void onFailure(Call<OpenFileUploadResponse> call, Throwable t) {
                if (call.isCanceled() || (openFileUploadResponseCall != null && openFileUploadResponseCall.isCanceled()))
                    return;

                mUploadTrackCallback.onUploadError(ErrorUtils.parseError(t), mIntent);
                CustomEventUtil.eventUploadFailed(mFileMetaData.getFilename(), ErrorUtils.parseError(t), String.valueOf(mFileMetaData.getSize()), mContext);

            }
        });
    }

    /**
     * Only the chunk call is held in a field, so only the chunk phase can be canceled through this
     * method.
     */
    public void cancelOngoingRequest() {
        if (mCurrentChunkUploadRequest != null)
            mCurrentChunkUploadRequest.cancel();
    }

    /**
     * Null until a close succeeds, and again after clearLastUploadedFile.
     */
    public CloseFileUploadResponse getLastUploadedFile() {
        return mLastUploadedFile;
    }

    public void clearLastUploadedFile() {
        mLastUploadedFile = null;
    }

    public String getFolderId() {
        return mFolderId;
    }

    /**
     * Collects the constructor inputs; build runs the constructor, which reads the metadata and
     * opens the stream right away.
     */
    public static final class Builder {
        private String mFolderId;
        private String mEncrypted;
        private UploadTrackCallback mUploadTrackCallback;
        private Intent mIntent;
        private Context mContext;

        private Builder() {
        }

        public Builder withFolderId(String val) {
            mFolderId = val;
            return this;
        }

        public Builder withEncrypted(String val) {
            mEncrypted = val;
            return this;
        }

        public Builder withUploadTrackCallback(UploadTrackCallback val) {
            mUploadTrackCallback = val;
            return this;
        }

        public Builder withIntent(Intent val) {
            mIntent = val;
            return this;
        }

        public Builder withContext(Context val) {
            mContext = val;
            return this;
        }

        public ChunkedUploadManager build() {
            return new ChunkedUploadManager(this);
        }
    }
}

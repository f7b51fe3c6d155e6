/*
 * Opens remote drive files through a local copy kept in a fixed folder on external storage: open
 * checks for the file at getFilePath and either reports it ready or calls download, which fetches
 * it through ProxyService, writes it with FileHelper and can then pass it to openExternal. The
 * single shared instance holds the one download in flight, so cancelOngoingRequest can stop it,
 * and the MIME table used for view intents, which is parsed on first use. Static helpers sort a
 * name into one of the TYPE_ labels and split off its extension. The delete methods clear the
 * legacy folder, the user-picked download tree or the cache.
 */
package com.zalnenor.opendrive.util.files;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.util.App;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FileProvider {
    /**
     * Created by the first call to with and reused after that.
     */
    private static FileProvider sInstance;
    private final Context mContext;
    /**
     * Null until the first openExternal that needs it parses R.xml.mimetypes.
     */
    private MimeTypes mMimeTypes;
    private static final String DOWNLOAD_FOLDER = "OpenDrive2";

    /**
     * The download in flight, kept so cancelOngoingRequest and the callbacks can cancel or check
     * it; set to null once a successful body has been handed to FileHelper.
     */
    private Call<ResponseBody> mCurrentDownloadRequest;

    /**
     * Labels returned by getFileType; TYPE_NONE means no rule matched.
     */
    public static final String TYPE_PDF = "PDF";
    public static final String TYPE_TXT = "Text";
    public static final String TYPE_AUDIO = "Audio";
    public static final String TYPE_VIDEO = "Video";
    public static final String TYPE_IMAGE = "Image";
    public static final String TYPE_NONE = "None";

    private FileProvider(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static FileProvider with(Context context) {
        if (sInstance == null)
            sInstance = new FileProvider(context);

        return sInstance;
    }

    /**
     * Uses the local copy named fileName when it exists and otherwise downloads it, in which case
     * the listener hears onDownloadStarted before the result. With external set, an existing file
     * is also shown in another app before onDownload is reported.
     */
    public void open(String fileId,
                     String fileName,
                     String fileSize,
                     boolean external,
                     boolean encrypted,
                     final DownloadData listener) {
        Timber.d("open: " + fileName);
        File file = new File(getFilePath(fileName));
        boolean fileExists = file.exists();
        Timber.d("exists: " + fileExists);

        if (!fileExists) {
            download(fileId, fileName, fileSize, external, encrypted, listener);

        } else {
            if (external) {
                openExternal(fileName);
                listener.onDownload();
            } else {
                if (listener != null)
                    listener.onDownload();
            }
        }
    }

    public void cancelOngoingRequest() {
        if (mCurrentDownloadRequest != null) {
            mCurrentDownloadRequest.cancel();
        }
    }

    /**
     * Asks Android's extension map for a MIME type and sorts it with ExoPlayer's checks in the
     * order audio, video (Matroska included), image, text. The lookup drops the dot, so 'Clip.MP4'
     * gives '.mp4' and then 'mp4'.
     */
    public static String getFileType(String fileName) {
        String ext = getExtension(fileName.toLowerCase());
        ext = ext.replace(".", "");
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (com.google.android.exoplayer2.util.MimeTypes.isAudio(mimeType)) {
            return TYPE_AUDIO;
        }
        if (com.google.android.exoplayer2.util.MimeTypes.isVideo(mimeType)
                || com.google.android.exoplayer2.util.MimeTypes.isMatroska(mimeType)) {
            return TYPE_VIDEO;
        }

        if (com.google.android.exoplayer2.util.MimeTypes.isImage(mimeType)) {
            return TYPE_IMAGE;
        }

        if (com.google.android.exoplayer2.util.MimeTypes.isText(mimeType)) {
            return TYPE_TXT;
        }

        // Fallback for extensions the platform map doesn't know or doesn't sort into a type. The
        // switch compares the lowercase extension with its dot, and a name with no dot matches
        // nothing and gives TYPE_NONE.
        switch (getExtension(fileName.toLowerCase())) {
            case ".pdf":
                return TYPE_PDF;
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".webp":
                return TYPE_IMAGE;
            case ".3gp":
            case ".mkv":
            case ".mp4":
            case ".mov":
            case ".flv":
            case ".webm":
            case ".m4v":
            case ".mts":
                return TYPE_VIDEO;
            case ".mp3":
            case ".wav":
            case ".m4a":
            case ".wma":
            case ".aac":
            case ".ogg":
            case ".ac3":
            case ".flac":
            case ".ts":
                return TYPE_AUDIO;
            case ".php":
            case ".txt":
            case ".json":
            case ".xml":
                return TYPE_TXT;
            default:
                return TYPE_NONE;
        }
    }

    /**
     * Shows a downloaded file in an app the user picks. The file is shared through the androidx
     * FileProvider registered as the package name plus '.provider', with read permission granted.
     * A missing file returns quietly, and having no app that can open it is only logged.
     */
    public void openExternal(String fileName) {
        Timber.d("External intent...");
        File file = new File(getFilePath(fileName));
        if (!file.exists())
            return;

        if (mMimeTypes == null)
            getMimeTypes();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(androidx.core.content.FileProvider.getUriForFile(mContext,
                mContext.getPackageName() + ".provider", file), mMimeTypes.getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "Complete action using");
        try {
            getContext().startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
        }
    }

    /**
     * Fills mMimeTypes from the bundled XML resource; parse and read failures become unchecked
     * exceptions, so callers never go on with a null table.
     */
    private void getMimeTypes() {
        final MimeTypeParser mtp = new MimeTypeParser();
        final XmlResourceParser in = getContext().getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (final XmlPullParserException e) {
            throw new RuntimeException("FileProvider: XmlPullParserException");
        } catch (final IOException e) {
            throw new RuntimeException("FileProvider: IOException");
        }
    }

    /**
     * Posts onDownloadStarted to the main thread, bumps the App.calificar activity count, then
     * enqueues an asynchronous download of fileId under the stored login session.
     */
    private void download(final String fileId,
                          final String fileName,
                          final String fileSize,
                          final boolean external,
                          final boolean encrypted,
                          final DownloadData listener) {

        new Handler(Looper.getMainLooper()).post(() -> listener.onDownloadStarted());

        App.calificar.increaseActivityCount();

        // Stored before enqueue, so a cancelOngoingRequest made right away still reaches this
        // call.
        mCurrentDownloadRequest = ProxyService
                .downloadFile(
                        DownloadFileRequest.newBuilder()
                                .withFileId(fileId)
                                .withSessionId(App.prefs.getLoginResponse().getSessionID())
                                .build()
                );

        mCurrentDownloadRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A cancel seen on this call or on the stored one is reported as onCancel; the
                // body is closed first because it will not be read.
                if (call.isCanceled() || (mCurrentDownloadRequest != null && mCurrentDownloadRequest.isCanceled())) {
                    if (response.body() != null)
                        response.body().close();
                    listener.onCancel();
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {

                    // Writes to the same path that open checks, passing fileSize and encrypted
                    // through; the lambda runs once the file has been written.
                    FileHelper.writeResponseBodyToDisk(
                            response.body(),
                            getFilePath(fileName),
                            fileSize,
                            encrypted,
                            file -> {
                                listener.onDownload();

                                // The file now exists, so it goes straight to openExternal
                                // without another download.
                                if (external)
                                    openExternal(fileName);
                                return null;
                            }
                    );

                    // After this, a cancelOngoingRequest finds no call and does nothing.
                    mCurrentDownloadRequest = null;
                } else {
                    // Any other response reports onError with text parsed from the error body.
                    listener.onError(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call arrives here as a failure, so it is picked out and reported as
                // onCancel rather than as an error.
                if (call.isCanceled() || (mCurrentDownloadRequest != null && mCurrentDownloadRequest.isCanceled())) {
                    listener.onCancel();
                    return;
                }

                listener.onError(ErrorUtils.parseError(t));
            }
        });
    }

    /**
     * Path of the OpenDrive2 folder at the top of shared external storage; the folder is created
     * if it is not there.
     */
    private String getExternalFilesDir() {
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator
                + DOWNLOAD_FOLDER);


        if (!file.exists()) {
            file.mkdir();
        }

        return file.getPath();
    }

    /**
     * Resolves fileName inside the download folder and throws IllegalArgumentException for any
     * name whose canonical path is not strictly under that folder, such as '../x' or '.'. The path
     * it returns is the plain join, so 'a/b.txt' gives '<folder>/a/b.txt'.
     */
    public String getFilePath(String fileName) {
        String baseDir = getExternalFilesDir();
        File base = new File(baseDir);
        File file = new File(base, fileName);
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Invalid file name: " + fileName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + fileName, e);
        }
        return baseDir + File.separator + fileName;
    }

    /**
     * Returns the last dot and everything after it: 'a.tar.gz' gives '.gz' and '.hidden' gives
     * '.hidden'. A name with no dot gives an empty string, and null gives null.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int point = fileName.lastIndexOf(".");
        if (point >= 0) {
            return fileName.substring(point);
        }
        return "";
    }

    /**
     * Returns everything before the last dot, so 'a.tar.gz' becomes 'a.tar'; a name with no dot
     * comes back unchanged.
     */
    public static String trimExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int point = fileName.lastIndexOf(".");
        if (point >= 0) {
            return fileName.substring(0, point);
        }
        return fileName;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * onDownloadStarted is posted to the main thread; the other three are called directly from the
     * Retrofit callback or from the write-completion lambda.
     */
    public interface DownloadData {
        void onDownload();

        void onError(String error);

        void onCancel();

        void onDownloadStarted();
    }

    /**
     * Depth-first: deletes files and subfolders, then dir itself, and returns whether that last
     * delete worked. Results of deleting children are not checked. A null listing returns true and
     * leaves dir in place, and a dir that doesn't exist returns the result of deleting it.
     */
    public boolean deleteAppOfflineFiles(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null)
                return true;
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteAppOfflineFiles(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Below Android 10 the legacy OpenDrive2 folder is removed directly. On every version the
     * contents of the user-chosen download tree are deleted and all persisted URI grants are
     * released. Returns false only when FileHelper can't be obtained.
     */
    public boolean deleteAppOfflineFiles() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            deleteAppOfflineFiles(new File(getExternalDirectoryPath()));
        }

        FileHelper helper = FileHelper.with(mContext.getApplicationContext());

        if (helper == null) {
            return false;
        }

        // A tree URI string; when it is null only the permission release below runs.
        String downloadFolder = App.prefs.getDownloadFolder();

        if (downloadFolder != null) {
            Timber.d("Deleting files from download folder: %s", downloadFolder);

            DocumentFile documentFile =
                    DocumentFile.fromTreeUri(
                            mContext.getApplicationContext(),
                            Uri.parse(downloadFolder)
                    );

            if (documentFile != null) {
                helper.deleteDirectoryContents(documentFile, true);
            }
        }

        helper.releaseAllPersistableUriPermissions();

        return true;
    }

    /**
     * Clears everything in the app cache, then tries to delete the cache folder itself and returns
     * that last result.
     */
    public boolean deleteCacheDir() {
        return deleteAppOfflineFiles(mContext.getCacheDir());
    }

    /**
     * Same path as getExternalFilesDir but without creating the folder.
     */
    public String getExternalDirectoryPath() {
        return Environment.getExternalStorageDirectory() + File.separator
                + FileProvider.DOWNLOAD_FOLDER;
    }
}

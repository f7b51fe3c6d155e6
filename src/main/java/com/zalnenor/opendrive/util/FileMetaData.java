/*
 * Gathers the name, MIME type, extension, size and modification time of the Uri in a picker result
 * Intent. Failures go to MetadaDataListener with a RESULT_ code and a JSON dump of what was
 * collected so far. Only generateFileMetadata creates instances; it returns a filled object on
 * success or null after an error callback. generate first opens and closes a stream to check that
 * the Uri is readable. It then reads file-scheme data through java.io.File or content-scheme data
 * through a ContentResolver query, and fills gaps last: name from the last path segment, MIME type
 * from the extension, size from an asset file descriptor.
 */
package com.zalnenor.opendrive.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class FileMetaData {
    /**
     * Gson skips transient fields, so these constants and the listener never appear in getLogData
     * output.
     */
    private final transient String SCHEME_FILE = "file";
    private final transient String SCHEME_CONTENT = "content";
    private final transient MetadaDataListener mMetaDataListener;


    /**
     * These values reach the listener as errorCode.
     */
    public static final int RESULT_DATA_NULL = 1;
    public static final int RESULT_CONTEXT_URI_NULL = 2;
    public static final int RESULT_INVALID_PATH = 3;
    public static final int RESULT_INVALID_SIZE = 4;
    public static int RESULT_CURSOR_NULL = 5;
    public static final int RESULT_INVALID_STREAM = 6;

    private String filename;

    private String mimeType;
    private String extension;
    /**
     * Boxed so that null means no source has supplied a size yet.
     */
    private Long size;
    /**
     * The file scheme stores File.lastModified() as is, while the content scheme stores the column
     * value divided by 1000.
     */
    private Long modifDate;
    private Uri uri;

    /**
     * Filled only when neither scheme branch found a size.
     */
    private Long sizeDescriptor;

    private FileMetaData(MetadaDataListener metaDataListener) {
        mMetaDataListener = metaDataListener;
    }

    /**
     * The listener must be non-null, because a null Intent is reported through it with
     * RESULT_DATA_NULL and a null uri.
     */
    public static FileMetaData generateFileMetadata(Intent data, Context context, MetadaDataListener metadaDataListener) {

        if (data != null) {
            return new FileMetaData(metadaDataListener).generate(data.getData(), context);
        } else {
            metadaDataListener.onPickError(RESULT_DATA_NULL, null, "RESULT_DATA_NULL");
        }
        return null;
    }

    private FileMetaData generate(Uri uri, Context context) {
        this.uri = uri;
        if (uri != null && context != null) {
            // The stream is opened only to prove the Uri is readable and is closed at once; on
            // failure getInputStream has already reported RESULT_INVALID_STREAM.
            BufferedInputStream inStream = getInputStream(context);
            if (inStream == null) {
                return null;
            }
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //getting meta data
            if (SCHEME_FILE.equals(uri.getScheme())) {
                try {
                    // A malformed string throws URISyntaxException, and a URI that File rejects
                    // throws IllegalArgumentException; both report RESULT_INVALID_PATH.
                    File file = new File(new URI(uri.toString()));
                    filename = file.getName();
                    size = file.length();
                    modifDate = file.lastModified();
                } catch (URISyntaxException ex) {
                    mMetaDataListener.onPickError(RESULT_INVALID_PATH, uri.toString(), getLogData());
                    return null;
                } catch (ArithmeticException | IllegalArgumentException ex) {
                    mMetaDataListener.onPickError(RESULT_INVALID_PATH, uri.toString(), getLogData());
                    return null;
                }
            } else if (SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver resolver = context.getContentResolver();
                // Providers expose different columns, so each value below is read only when its
                // column exists, and the finally block closes the cursor even if parsing throws.
                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        dumpCursor(cursor);

                        List<String> cols = Arrays.asList(cursor.getColumnNames());

                        if (cols.contains(OpenableColumns.DISPLAY_NAME))
                            filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                        if (cols.contains(MediaStore.Files.FileColumns.MIME_TYPE))
                            mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));

                        if (cols.contains(DocumentsContract.Document.COLUMN_LAST_MODIFIED)) {
                            int date = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
                            if (!cursor.isNull(date)) {
                                // The value is divided by 1000 with integer division, so 1500000
                                // becomes 1500.
                                modifDate = Long.parseLong(cursor.getString(date)) / 1000;
                            }
                        }

                        if (cols.contains(MediaStore.Video.VideoColumns.SIZE)) {
                            int size = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                            if (!cursor.isNull(size)) {
                                // A non-numeric size string throws NumberFormatException out of
                                // generate.
                                this.size = Long.valueOf(cursor.getString(size));
                            }
                        }


                    } finally {
                        cursor.close();
                    }
                }
            }

            Timber.d("Original uri: " + uri);
            Timber.d("Filename by now: " + filename);

            // Falls back to the Uri's last path segment, so a path ending in /report.pdf gives
            // "report.pdf".
            if (!Helper.checkIfStringIsValid(filename)) {
                filename = uri.getLastPathSegment();
            }

            String fileExtension = null;

            try {
                // The substring keeps the dot, so "report.pdf" gives ".pdf". A name without a dot,
                // or a null name, throws here, and the exception is caught and leaves
                // fileExtension null.
                fileExtension = filename.substring(filename.lastIndexOf("."));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Turns ".pdf" into "pdf" for the MIME lookup below.
            extension = MimeTypeMap.getFileExtensionFromUrl(fileExtension);

            // A MIME type from the cursor takes priority; otherwise it comes from the extension
            // and may stay null.
            if (!Helper.checkIfStringIsValid(mimeType)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(extension);
            }

            if (size == null) {
                // getSizeFromDescriptor returns 0 on failure, which the zero check below then
                // reports as invalid.
                sizeDescriptor = getSizeFromDescriptor(uri, context);
            }

            if (size == null && sizeDescriptor != null)
                size = sizeDescriptor;

            //file size is 0
            if (size == 0) {
                // A zero-length file is rejected and reported with its name instead of its Uri.
                mMetaDataListener.onPickError(RESULT_INVALID_SIZE, filename, getLogData());
                return null;
            }

        } else {
            // A missing Uri or Context ends the pick with RESULT_CONTEXT_URI_NULL.
            mMetaDataListener.onPickError(RESULT_CONTEXT_URI_NULL, null, getLogData());
            return null;
        }
        return this;
    }

    /**
     * Returns the descriptor's length. A null descriptor (caught as NullPointerException) or an
     * IOException gives 0.
     */
    private long getSizeFromDescriptor(Uri uri, Context c) {
        long length = 0;
        try {
            AssetFileDescriptor assetFileDescriptor = c.getContentResolver().openAssetFileDescriptor(uri, "r");

            length = assetFileDescriptor.getLength();
            Timber.d("assetFileDescriptor.getLength(): %s", length);
            assetFileDescriptor.close();
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
            length = 0;
        }
        return length;
    }

    private String dumpCursor(Cursor cursor) {
        String s = Helper.dumpCursor(cursor);
        Timber.d("Dumped cursor: %s", s);
        return s;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFilename() {
        return filename;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getExtension() {
        return extension;
    }

    public Long getSize() {
        return size;
    }

    public Long getModifDate() {
        return modifDate;
    }

    /**
     * ContentResolver opens both file and content Uris. The caller owns the returned stream and
     * must close it. A null stream, a missing file or a denied permission reports
     * RESULT_INVALID_STREAM and returns null.
     */
    public BufferedInputStream getInputStream(Context context) {
        try {
            InputStream fis = context.getContentResolver()
                    .openInputStream(uri);

            if (fis != null)
                return new BufferedInputStream(fis);
        } catch (FileNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
        mMetaDataListener.onPickError(RESULT_INVALID_STREAM, uri.toString(), getLogData());
        return null;
    }

    public void printAll() {
        Timber.d(new GsonBuilder().setPrettyPrinting().create().toJson(this));
    }

    /**
     * Serializes the non-transient fields as they stand at the call, so errors carry whatever was
     * gathered before the failure.
     */
    public String getLogData() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Called once for each failed pick, with one of the RESULT_ codes.
     */
    public interface MetadaDataListener {
        void onPickError(int errorCode, String uri, String logData);
    }
}

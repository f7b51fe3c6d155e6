/*
 * Streams one in-memory chunk of an upload to OkHttp in 2048-byte pieces and reports progress on
 * the main thread. writeTo copies the chunk to the sink and, for each piece, posts a
 * ProgressUpdater through a main-looper Handler. The updater turns the running byte count, plus
 * the bytes sent before this chunk, into a percentage of the whole file and calls the
 * UploadTrackCallback, which gets onUploadFinished once the count reaches the total.
 */
package com.zalnenor.opendrive.network;

import android.os.Handler;
import android.os.Looper;

import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.UploadTrackCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import timber.log.Timber;

public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private final byte[] mBuffer;
    private final UploadTrackCallback mUploadTrackCallback;
    private final long mTotalFileSize;
    /**
     * Bytes already sent by earlier chunks; added to every report so percentages span the whole
     * file rather than this chunk.
     */
    private final long mUploadedByNow;
    private String mMimeType;

    ProgressRequestBody(byte[] buffer, UploadTrackCallback uploadTrackCallback,
                        long totalFileSize, long uploadedByNow, String mimeType) {

        mBuffer = buffer;
        mUploadTrackCallback = uploadTrackCallback;
        mTotalFileSize = totalFileSize;
        mUploadedByNow = uploadedByNow;
        mMimeType = mimeType;

        // When the helper rejects the given type, a generic binary type is used so contentType has
        // a value to parse.
        if(!Helper.checkIfStringIsValid(mimeType)) {
            mMimeType = "application/octet-stream";
        }

        Timber.d(uploadedByNow + " / " + totalFileSize);
    }

    @Override
    public MediaType contentType() {
        Timber.d("mimeType: " + mMimeType);
        return MediaType.parse(mMimeType);
    }

    @Override
    public long contentLength() throws IOException {
        // Only this chunk's length, not mTotalFileSize, since the body carries just mBuffer.
        return mBuffer.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        Timber.d("writeto");

        byte[] data = new byte[DEFAULT_BUFFER_SIZE];

        long progress = 0;

        final InputStream in = new ByteArrayInputStream(mBuffer);

        try {
            for (int read; (read = in.read(data)) != -1;) {

                // Each update counts the bytes of this chunk up to and with this read, plus those
                // uploaded by earlier chunks, so the last read of the file reaches the total.
                new Handler(Looper.getMainLooper()).post(
                        new ProgressUpdater(progress + read + mUploadedByNow, mTotalFileSize));

                progress += read;

                sink.write(data, 0, read);
            }
        } finally {
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {

        private final long mUploaded;
        private final long mTotal;

        ProgressUpdater(long uploaded, long total) {

            mUploaded = uploaded;
            mTotal = total;

        }

        @Override
        public void run() {

            // Integer division truncates: 9,999 of 10,000 bytes gives 99, so only a count reaching
            // the total yields 100; a zero total throws ArithmeticException.
            int percent = (int) (mUploaded * 100 / mTotal);

            Timber.d(percent + "");

            if (percent < 100) {

                mUploadTrackCallback.onUploadProgress(percent);
            } else {

                mUploadTrackCallback.onUploadFinished();
            }
        }
    }
}

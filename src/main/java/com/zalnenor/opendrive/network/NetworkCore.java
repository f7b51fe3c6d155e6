package com.zalnenor.opendrive.network;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.zalnenor.opendrive.BuildConfig;
import com.zalnenor.opendrive.events.EventDownloadProgress;
import com.zalnenor.opendrive.events.EventUnauthorized;
import com.zalnenor.opendrive.util.App;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the three Retrofit adapters (default, upload, download) on first use and keeps them.
 * Every client posts EventUnauthorized on a 401; the download client also posts
 * EventDownloadProgress (percent, 0 to 100) while a body is read. Callbacks run on the main thread.
 */
public class NetworkCore {

    //<editor-fold desc="Variables">
    private static ApiInterface sAdapter;
    private static ApiInterface sUploadAdapter;
    private static ApiInterface sDownloadAdapter;
    //</editor-fold>

    //<editor-fold desc="Adapters">
    static synchronized ApiInterface getAdapter() {
        if (sAdapter == null) {
            sAdapter = createAdapter(baseClient().build());
        }
        return sAdapter;
    }

    /**
     * Chunk uploads may take long to send, so writes get a longer timeout.
     */
    static synchronized ApiInterface getUploadAdapter() {
        if (sUploadAdapter == null) {
            sUploadAdapter = createAdapter(baseClient()
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .build());
        }
        return sUploadAdapter;
    }

    /**
     * Downloads may take long to read, so reads get a longer timeout.
     */
    static synchronized ApiInterface getDownloadAdapter() {
        if (sDownloadAdapter == null) {
            sDownloadAdapter = createAdapter(baseClient()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .addNetworkInterceptor(chain -> {
                        Response response = chain.proceed(chain.request());
                        // Error bodies are read whole by Retrofit and are not a download.
                        if (!response.isSuccessful()) {
                            return response;
                        }
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body()))
                                .build();
                    })
                    .build());
        }
        return sDownloadAdapter;
    }
    //</editor-fold>

    //<editor-fold desc="Builders">
    private static OkHttpClient.Builder baseClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    // MainActivity shows the session-expired dialog; callers just return on 401.
                    if (response.code() == 401) {
                        App.eventBus.post(new EventUnauthorized());
                    }
                    return response;
                });
    }

    /**
     * The base URL is read when the adapter is built: the "api.url" system property if set,
     * otherwise BuildConfig.API_URL.
     */
    private static ApiInterface createAdapter(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", BuildConfig.API_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(ApiInterface.class);
    }
    //</editor-fold>

    /**
     * Passes the body through while counting the bytes read, and posts the percentage on the main
     * thread each time it changes. Without a known length only 100 is posted, at the end.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody mBody;
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body) {
            mBody = body;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @NonNull
        @Override
        public BufferedSource source() {
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    long mRead = 0;
                    int mLastPercent = -1;

                    @Override
                    public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        long total = mBody.contentLength();
                        int percent;
                        if (read == -1) {
                            percent = 100;
                        } else {
                            mRead += read;
                            percent = total > 0 ? (int) (mRead * 100 / total) : -1;
                        }
                        if (percent > mLastPercent) {
                            mLastPercent = percent;
                            final int progress = percent;
                            new Handler(Looper.getMainLooper()).post(() ->
                                    App.eventBus.post(new EventDownloadProgress(progress)));
                        }
                        return read;
                    }
                });
            }
            return mSource;
        }
    }
}

/*
 * Clears local data and then, depending on which callback was given, finishes in one of three
 * ways: cache clear only, account deletion, or logout. File cache and Glide disk cache are deleted
 * on a single background thread. The result is then posted back to the main thread, which clears
 * Glide's memory cache and picks the final step. The server requests run asynchronously, and their
 * outcome reaches the matching callback.
 */
package com.zalnenor.opendrive.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Progress;
import com.zalnenor.opendrive.util.files.FileProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutManager {
    private final Context context;
    private final LogoutCallback logoutCallback;
    private final ClearCacheCallback clearCacheCallback;
    private final DeleteAccountCallback deleteAccountCallback;
    private final String password;
    /**
     * -1 when no delete reason was given; it is passed to the delete-account request as it stands.
     */
    private int deleteReason = -1;

    private LogoutManager(Builder builder) {
        context = builder.context;
        logoutCallback = builder.logoutCallback;
        clearCacheCallback = builder.clearCacheCallback;
        deleteAccountCallback = builder.deleteAccountCallback;
        password = builder.password;
        deleteReason = builder.deleteReason;
    }

    /**
     * Cache clearing always runs first, whichever final step follows.
     */
    public void start() {
        deleteAllOfflineFiles();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every setting from an existing manager, so a new one can be built with only some
     * values changed.
     */
    public static Builder newBuilder(LogoutManager copy) {
        Builder builder = new Builder();
        builder.context = copy.context;
        builder.logoutCallback = copy.logoutCallback;
        builder.clearCacheCallback = copy.clearCacheCallback;
        builder.deleteAccountCallback = copy.deleteAccountCallback;
        builder.password = copy.password;
        builder.deleteReason = copy.deleteReason;
        return builder;
    }

    /**
     * Runs the disk cleanup off the main thread and posts the rest back to it. The final step
     * depends on which callbacks are set, and none runs if all are null.
     */
    private void deleteAllOfflineFiles() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        App.get().showProgress(Progress.SETTINGS);
        executor.execute(() -> {
            //Background work here
            FileProvider.with(context).deleteCacheDir();
            // Glide's disk cache must be cleared off the main thread, which is why it runs inside
            // the executor.
            Glide.get(context).clearDiskCache();
            // Glide's memory cache must be cleared on the main thread, and the callbacks are
            // called from there too.
            handler.post(() -> {
                //UI Thread work here
                Glide.get(context).clearMemory();
                // Only one branch runs: the cache callback wins over account deletion, which wins
                // over logout.
                if (clearCacheCallback != null) {
                    clearCacheCallback.onCacheCleared();
                } else if (deleteAccountCallback != null) {
                    // App offline files are deleted only on the account-deletion path, before the
                    // request is sent.
                    FileProvider.with(context).deleteAppOfflineFiles();
                    sendDeleteAccountRequest(password, deleteReason);
                } else if (logoutCallback != null) {
                    sendLogoutRequest();
                }
            });
        });
        // Shutdown lets the one queued task finish and then ends the thread.
        executor.shutdown();
    }

    /**
     * onLogout is called on both response and failure, so logout goes ahead even if the server
     * call fails.
     */
    private void sendLogoutRequest() {
        ProxyService.logout(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (call.isCanceled()) return;
                logoutCallback.onLogout();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled()) return;
                logoutCallback.onLogout();
            }
        });
    }

    /**
     * Sends the password and reason. Only a successful HTTP response counts as deleted; error
     * responses and network failures both call onAccountFail.
     */
    private void sendDeleteAccountRequest(String password, int reason) {
        ProxyService.deleteUserAccount(password, reason, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (call.isCanceled()) return;
                if (response.isSuccessful()) {
                    deleteAccountCallback.onAccountDelete();
                } else {
                    deleteAccountCallback.onAccountFail();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled()) return;
                deleteAccountCallback.onAccountFail();
            }
        });
    }

    /**
     * Implemented by callers to hear that the logout request has finished, whether or not it
     * succeeded.
     */
    public interface LogoutCallback {
        void onLogout();
    }

    public interface ClearCacheCallback {
        void onCacheCleared();
    }

    public interface DeleteAccountCallback {
        void onAccountDelete();

        void onAccountFail();
    }

    /**
     * Every field is optional; which callback is set decides what start does after clearing the
     * cache.
     */
    public static final class Builder {
        private Context context;
        private LogoutCallback logoutCallback;
        private ClearCacheCallback clearCacheCallback;
        private DeleteAccountCallback deleteAccountCallback;
        private String password;
        private int deleteReason = -1;

        private Builder() {
        }

        public Builder withContext(Context val) {
            context = val;
            return this;
        }

        public Builder withPassword(String val) {
            password = val;
            return this;
        }

        public Builder withDeleteReason(int val) {
            deleteReason = val;
            return this;
        }

        public Builder withLogoutCallback(LogoutCallback val) {
            logoutCallback = val;
            return this;
        }

        public Builder withClearCacheCallback(ClearCacheCallback val) {
            clearCacheCallback = val;
            return this;
        }

        public Builder withDeleteAccountCallback(DeleteAccountCallback val) {
            deleteAccountCallback = val;
            return this;
        }

        public LogoutManager build() {
            return new LogoutManager(this);
        }
    }
}

/*
 * Pages through a list of image files, one zoomable photo per page. Unencrypted images load
 * straight from their download link through Glide. Encrypted ones, and any whose direct load
 * fails, are fetched through ProxyService, written to the app cache by FileHelper, and shown from
 * that local file. Cached copies are keyed by file id and version both on disk and in Glide's
 * signature, so a new version is fetched again while the same version is reused. Each page's
 * progress and error views show the outcome.
 */
package com.zalnenor.opendrive.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.github.chrisbanes.photoview.PhotoView;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.views.ProgressLayout;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class GalleryPagerAdapter extends PagerAdapter {

    private final RequestManager mGlide;
    private final List<File> mImageFiles;
    /**
     * Handler() binds to the looper of the thread creating the adapter. Posted display work runs
     * there, so that thread must be the main thread for the view updates.
     */
    private final Handler handler = new Handler();

    public GalleryPagerAdapter(RequestManager glide, List<File> images) {
        mGlide = glide;
        mImageFiles = images;
    }

    @Override
    public int getCount() {
        return mImageFiles.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the root view from instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with no parent so addView below can attach it, which means the layout root's
        // own layout params are not applied.
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gallery_item = inflater.inflate(R.layout.gallery_item, null);
        PhotoView photoView = gallery_item.findViewById(R.id.gallery_item_photoview);
        ProgressLayout progressLayout = gallery_item.findViewById(R.id.gallery_item_progress);
        TextView errorTextView = gallery_item.findViewById(R.id.gallery_item_error);
        File image = mImageFiles.get(position);
        // Encrypted files never use the direct link and always take the download path.
        if (image.isFileEncrypted()) {
            downloadAndShowImage(image, progressLayout, errorTextView, photoView);
        } else {
            // An id-version signature makes Glide's cache treat each version as a different image,
            // so a new version of a file is not served from the old cached picture.
            mGlide.load(image.getDownloadLink())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .signature(new ObjectKey(image.getFileId() + "-" + image.getVersion()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide sets no error
                            // drawable on the view; the page falls back to the cache download
                            // instead.
                            Timber.d("Glide load image fail: " + image.getStreamingLink());
                            downloadAndShowImage(image, progressLayout, errorTextView, photoView);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false still lets Glide put the drawable into the
                            // PhotoView; this only hides the progress view.
                            progressLayout.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .fitCenter()
                    .into(photoView);
        }
        // The added root view is also the page key that isViewFromObject compares and destroyItem
        // removes.
        container.addView(gallery_item);
        return gallery_item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private void downloadAndShowImage(File image, ProgressLayout progressLayout, TextView error, PhotoView photoView) {
        // Turns the download outcome into page state: the photo on success, or the message in the
        // error view otherwise.
        downloadFile(image.getFileId(), image.getVersion(), image.getSize(), image.getEncrypted(), new LoadedInterface() {
            @Override
            public void onLoaded(java.io.File file) {
                Timber.d("Image download completed");
                // On a cache hit, onLoaded runs inside instantiateItem before addView. Posting
                // defers the Glide load and the view changes until after the page is attached.
                handler.post(() -> {
                    mGlide.load(file)
                            .fitCenter()
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .signature(new ObjectKey(image.getFileId() + "-" + image.getVersion()))
                            .into(photoView);
                    progressLayout.setVisibility(View.GONE);
                    error.setVisibility(View.GONE);
                });
            }

            @Override
            public void onError(String errorMessage) {
                // Views are touched directly here. The callers are Retrofit callbacks, which on
                // Android run on the main thread, and the write listener, invoked on the main thread.
                progressLayout.setVisibility(View.GONE);
                error.setText(errorMessage);
                error.setVisibility(View.VISIBLE);
            }
        });
    }

    private void downloadFile(String fileId, String version, String fileSize, String encrypted, LoadedInterface loadedInterface) {
        Timber.d("File encrypted state: " + encrypted);
        // The cache file is named by file id and version; an existing file of that version is
        // returned as is.
        final String downloadPath = App.get().getCacheDir() + java.io.File.separator + fileId + "-" + version;
        java.io.File downloadFile = new java.io.File(downloadPath);
        // For file id abc at version 3, the path is the cache dir plus "abc-3". The file existing
        // at all counts as a hit, with no size check.
        if (downloadFile.exists()) {
            Timber.d("File already downloaded");
            // Called synchronously on the caller's thread, before any network request.
            loadedInterface.onLoaded(downloadFile);
        } else {
            // Requires a stored login response, because its session id goes into the request.
            DownloadFileRequest downloadFileRequest = DownloadFileRequest.newBuilder()
                    .withSessionId(App.prefs.getLoginResponse().getSessionID())
                    .withFileId(fileId)
                    .build();
            Timber.d("downloading file id: " + fileId);
            ProxyService.downloadFile(downloadFileRequest).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // A cancelled call reports neither success nor error, so the page's views stay
                    // as they were.
                    if (call.isCanceled()) return;
                    loadedInterface.onError(ErrorUtils.parseError(t));
                }

                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    if (call.isCanceled()) return;
                    // A success status with a null body is treated as a failure and goes to the
                    // error-body parser.
                    if (response.isSuccessful() && response.body() != null) {
                        // Only the literal "2" passes true for the encrypted flag; any other
                        // value, including null, passes false. The declared size string is handed
                        // to FileHelper as is.
                        FileHelper.writeResponseBodyToDisk(response.body(), downloadPath, fileSize, "2".equals(encrypted),
                                downloadedFile -> {
                                    // A failed write leaves no partial file behind to be shown later.
                                    if (downloadedFile == null) {
                                        new java.io.File(downloadPath).delete();
                                        loadedInterface.onError(App.get().getString(R.string.error_unknown));
                                    } else {
                                        loadedInterface.onLoaded(downloadedFile);
                                    }
                                    // The listener's interface expects a return value, and null is
                                    // returned.
                                    return null;
                                });
                    } else {
                        loadedInterface.onError(ErrorUtils.parseError(response.errorBody()));
                    }
                }
            });
        }
    }

    /**
     * onLoaded receives the local image file, and onError receives a message that is shown
     * directly in the page's error view.
     */
    interface LoadedInterface {
        void onLoaded(java.io.File file);
        void onError(String message);
    }

}

/*
 * Callback for the stages of an upload: progress, phase, finish, errors and the outcome of closing
 * the upload. It extends FileMetaData.MetadaDataListener as well.
 */
package com.zalnenor.opendrive.util;

import android.content.Intent;

import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;

public interface UploadTrackCallback extends FileMetaData.MetadaDataListener {

    void onUploadFinished();

    /**
     * Reports the failed item's path together with its Intent.
     */
    void onUploadError(final String itemPath, final Intent intent);

    void onUploadProgress(final int progress);

    void onUploadClosedSuccessfully(final CloseFileUploadResponse closeFileUploadResponse, final Intent intent);

    void onUploadClosedError(final String file);

    void onUploadPhase(final int phase, final String file);
}

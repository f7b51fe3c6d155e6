/*
 * Pairs a folder id with a CloseFileUploadResponse, both fixed at construction and exposed through
 * getters; neither is checked, so either is null if the caller passes null.
 */
package com.zalnenor.opendrive.events;

import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;

public class EventRefreshCurrentFolder {

    //<editor-fold desc="Variables">
    private final String folderId;
    private final CloseFileUploadResponse lastUploadedFile;
    //</editor-fold>

    //<editor-fold desc="Object">
    public EventRefreshCurrentFolder(String folderId, CloseFileUploadResponse lastUploadedFile) {
        this.folderId = folderId;
        this.lastUploadedFile = lastUploadedFile;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public String getFolderId() {
        return folderId;
    }
    public CloseFileUploadResponse getLastUploadedFile() {
        return lastUploadedFile;
    }
    //</editor-fold>
}

/*
 * Carries file id, name, size text and an encrypted flag; id and name are final, while the
 * two-argument constructor leaves size null and encrypted false.
 */
package com.zalnenor.opendrive.events;

public class EventStartFileDownload {

    private final String fileId;
    private final String fileName;
    /**
     * Not final because only the four-argument constructor sets it.
     */
    private String fileSize;
    private boolean encrypted;

    //<editor-fold desc="Object">
    public EventStartFileDownload(String fileId, String fileName) {
        this.fileId = fileId;
        this.fileName = fileName;
    }

    public EventStartFileDownload(String fileId, String fileName, String fileSize, boolean encrypted) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.encrypted = encrypted;
    }

    //</editor-fold>

    //<editor-fold desc="Getters">
    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getEncrypted() {
        return encrypted;
    }
    //</editor-fold>
}

/*
 * Mutable holder for an upload request: folder id, an encrypted value kept as a string, photo and
 * document folder ids and an auto-backup flag, each with its own setter and getter. Nothing is set
 * at construction, so the strings read null and autoBackup false until the matching setter runs.
 */
package com.zalnenor.opendrive.events;

public class EventStartFileUpload {

    //<editor-fold desc="Variables">
    private String folderId;
    private String mEncrypted;
    private String photosFolderId, documentsFolderId;
    private boolean autoBackup;
    //</editor-fold>

    //<editor-fold desc="Setter/Getter">
    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setEncrypted(String encrypted) {
        this.mEncrypted = encrypted;
    }

    public String getEncrypted() {
        return mEncrypted;
    }

    public String getPhotosFolderId() {
        return photosFolderId;
    }

    public void setPhotosFolderId(String photosFolderId) {
        this.photosFolderId = photosFolderId;
    }

    public String getDocumentsFolderId() {
        return documentsFolderId;
    }

    public void setDocumentsFolderId(String documentsFolderId) {
        this.documentsFolderId = documentsFolderId;
    }

    public boolean isAutoBackup() {
        return autoBackup;
    }

    public void setAutoBackup(boolean autoBackup) {
        this.autoBackup = autoBackup;
    }
    //</editor-fold>
}

/*
 * Holds two lists of BackupFile with a folder id for each, plus a flag; Gson fills the public
 * final fields reflectively, and keys absent from the JSON keep the initial null or false.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BackupFilesResponse {

    @SerializedName("Pictures")
    @Expose
    public final List<BackupFile> pictures = null;
    @SerializedName("PicturesFolderId")
    @Expose
    public final String picturesFolderId = null;
    @SerializedName("Documents")
    @Expose
    public final List<BackupFile> documents = null;
    @SerializedName("DocumentsFolderId")
    @Expose
    public final String documentFolderId = null;
    @SerializedName("CanAutoBackup")
    @Expose
    public final Boolean canAutoBackup = false;
}

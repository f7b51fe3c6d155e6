package com.zalnenor.opendrive.network.pojo.securefolders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the secure folder init POST: the session, the folder, the encrypted test data (hex) and
 * its hash (hex). Gson writes it with snake_case keys.
 */
public class SecureFolderInitRequest {

    //<editor-fold desc="Variables">
    @Expose
    @SerializedName("session_id")
    private String sessionId;
    @Expose
    @SerializedName("folder_id")
    private String folderId;
    @Expose
    @SerializedName("data")
    private String data;
    @Expose
    @SerializedName("hash")
    private String hash;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public SecureFolderInitRequest() {
    }
    //</editor-fold>

    //<editor-fold desc="Setters">
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    //</editor-fold>
}

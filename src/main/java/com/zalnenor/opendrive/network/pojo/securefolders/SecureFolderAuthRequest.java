package com.zalnenor.opendrive.network.pojo.securefolders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the secure folder auth POST: the folder, the session and the hash to check. Gson writes
 * it with snake_case keys.
 */
public class SecureFolderAuthRequest {

    //<editor-fold desc="Variables">
    @Expose
    @SerializedName("folder_id")
    private String folderId;
    @Expose
    @SerializedName("session_id")
    private String sessionId;
    @Expose
    @SerializedName("hash")
    private String hash;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public SecureFolderAuthRequest() {
    }
    //</editor-fold>

    //<editor-fold desc="Setters">
    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    //</editor-fold>
}

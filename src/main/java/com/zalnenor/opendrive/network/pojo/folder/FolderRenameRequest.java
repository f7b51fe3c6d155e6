/*
 * Carries the parameters of a folder rename as an immutable object whose fields Gson maps to
 * snake_case keys such as folder_name. A Builder from newBuilder collects the values and build
 * copies them into the final fields. Any value not set stays null.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FolderRenameRequest {

    @Expose
    @SerializedName("session_id")
    private final String sessionId;
    @Expose
    @SerializedName("folder_name")
    private final String folderName;
    @Expose
    @SerializedName("folder_id")
    private final String folderId;
    @Expose
    @SerializedName("sharing_id")
    private final String sharingId;

    /**
     * Private, so objects come only from Builder.build. The copied values are Strings, so a built
     * request does not change if the builder is reused.
     */
    private FolderRenameRequest(Builder builder) {
        sessionId = builder.sessionId;
        folderName = builder.folderName;
        folderId = builder.folderId;
        sharingId = builder.sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getSharingId() {
        return sharingId;
    }

    /**
     * Holds the values until build is called. Each call to build makes a new request from the
     * values current at that moment.
     */
    public static final class Builder {
        private String sessionId;
        private String folderName;
        private String folderId;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public Builder withFolderId(String folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder withSharingId(String sharingId) {
            this.sharingId = sharingId;
            return this;
        }

        public FolderRenameRequest build() {
            return new FolderRenameRequest(this);
        }
    }
}

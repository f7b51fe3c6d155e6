/*
 * Carries the session, folder and sharing ids of a trash-folder call as an immutable object,
 * serialised by Gson under snake_case keys. Values are collected on a Builder from newBuilder, and
 * build copies them into the final fields, leaving unset ones null.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrashFolderRequest {

    @Expose
    @SerializedName("session_id")
    private final String sessionId;
    @Expose
    @SerializedName("folder_id")
    private final String folderId;
    @Expose
    @SerializedName("sharing_id")
    private final String sharingId;

    /**
     * Private, so build is the only way to make a request. The builder can be reused without
     * changing requests already built.
     */
    private TrashFolderRequest(Builder builder) {
        sessionId = builder.sessionId;
        folderId = builder.folderId;
        sharingId = builder.sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getSharingId() {
        return sharingId;
    }

    public static final class Builder {
        private String sessionId;
        private String folderId;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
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

        public TrashFolderRequest build() {
            return new TrashFolderRequest(this);
        }
    }
}

/*
 * Immutable JSON body built step by step through the nested Builder. Values set with the chained
 * with* methods are copied by build() into final fields, which Gson writes under the keys named in
 * @SerializedName. Anything left unset stays null and by default is omitted from the JSON.
 */
package com.zalnenor.opendrive.network.pojo.file;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrashFileRequest {

    @SerializedName("session_id")
    @Expose
    private final String sessionId;

    @SerializedName("file_id")
    @Expose
    private final String fileId;

    @SerializedName("access_folder_id")
    @Expose
    private final String accessFolderId;

    @SerializedName("sharing_id")
    @Expose
    private final String sharingId;

    /**
     * Only reachable from Builder.build(), which passes itself so every field is read in one step.
     */
    private TrashFileRequest(Builder builder) {
        sessionId = builder.sessionId;
        fileId = builder.fileId;
        accessFolderId = builder.accessFolderId;
        sharingId = builder.sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getAccessFolderId() {
        return accessFolderId;
    }

    public String getSharingId() {
        return sharingId;
    }

    /**
     * Each with* call overwrites the earlier value and returns the same Builder for chaining;
     * nothing checks that the ids were given.
     */
    public static final class Builder {
        private String sessionId;
        private String fileId;
        private String accessFolderId;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder withAccessFolderId(String accessFolderId) {
            this.accessFolderId = accessFolderId;
            return this;
        }

        public Builder withSharingId(String sharingId) {
            this.sharingId = sharingId;
            return this;
        }

        public TrashFileRequest build() {
            return new TrashFileRequest(this);
        }
    }
}

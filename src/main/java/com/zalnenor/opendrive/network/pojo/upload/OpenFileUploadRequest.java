/*
 * A request body for opening an existing file for upload, mapping the values set on its Builder to
 * snake_case JSON keys such as file_id and file_size. The Builder gathers the values, and the
 * private constructor copies them into final fields.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpenFileUploadRequest {

    @Expose
    @SerializedName("session_id")
    private final String sessionId;

    @Expose
    @SerializedName("file_id")
    private final String fileId;

    /**
     * The size travels as a string, so the caller formats large sizes such as 5000000000 as
     * "5000000000" with no int overflow.
     */
    @Expose
    @SerializedName("file_size")
    private final String fileSize;

    @Expose
    @SerializedName("access_folder_id")
    private final String accessFolderId;

    @Expose
    @SerializedName("file_hash")
    private final String fileHash;

    @Expose
    @SerializedName("sharing_id")
    private final String sharingId;

    @Expose
    @SerializedName("open_if_exists")
    private String openIfExists;

    /**
     * Copies each of the builder's six values; every final field must be assigned here for the
     * class to compile.
     */
    private OpenFileUploadRequest(Builder builder) {
        sessionId = builder.sessionId;
        fileId = builder.fileId;
        fileSize = builder.fileSize;
        accessFolderId = builder.accessFolderId;
        fileHash = builder.fileHash;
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

    public String getFileSize() {
        return fileSize;
    }

    public String getAccessFolderId() {
        return accessFolderId;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getSharingId() {
        return sharingId;
    }


    /**
     * Setters return the builder for chaining; build checks nothing, so unset values stay null.
     */
    public static final class Builder {
        private String sessionId;
        private String fileId;
        private String fileSize;
        private String accessFolderId;
        private String fileHash;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String val) {
            sessionId = val;
            return this;
        }

        public Builder withFileId(String val) {
            fileId = val;
            return this;
        }

        public Builder withFileSize(String val) {
            fileSize = val;
            return this;
        }

        public Builder withAccessFolderId(String val) {
            accessFolderId = val;
            return this;
        }

        public Builder withFileHash(String val) {
            fileHash = val;
            return this;
        }

        public Builder withSharingId(String val) {
            sharingId = val;
            return this;
        }

        /**
         * Each call makes a fresh request from the builder's current values.
         */
        public OpenFileUploadRequest build() {
            return new OpenFileUploadRequest(this);
        }
    }
}

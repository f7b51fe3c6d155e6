/*
 * A request body for creating a file in a folder, with nine string fields, each mapped to a
 * snake_case JSON key such as file_name or open_if_exists. Values are gathered on a Builder and
 * copied once into final fields by the private constructor, so a built request does not change.
 * Even file_size and open_if_exists travel as strings, so callers format those values themselves.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateFileRequest {

    @SerializedName("session_id")
    @Expose
    private final String sessionId;
    @SerializedName("folder_id")
    @Expose
    private final String folderId;
    @SerializedName("file_name")
    @Expose
    private final String fileName;
    @SerializedName("file_description")
    @Expose
    private final String fileDescription;
    @SerializedName("access_folder_id")
    @Expose
    private final String accessFolderId;
    /**
     * The size travels as text, and the caller converts the number, for example 1048576 becomes
     * "1048576".
     */
    @SerializedName("file_size")
    @Expose
    private final String fileSize;
    @SerializedName("file_hash")
    @Expose
    private final String fileHash;
    @SerializedName("sharing_id")
    @Expose
    private final String sharingId;
    @SerializedName("open_if_exists")
    @Expose
    private final String openIfExists;

    /**
     * Copies each builder field one to one; a new final field must also be assigned here, or the
     * class will not compile.
     */
    private CreateFileRequest(Builder builder) {
        sessionId = builder.sessionId;
        folderId = builder.folderId;
        fileName = builder.fileName;
        fileDescription = builder.fileDescription;
        accessFolderId = builder.accessFolderId;
        fileSize = builder.fileSize;
        fileHash = builder.fileHash;
        sharingId = builder.sharingId;
        openIfExists = builder.openIfExists;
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

    public String getFileName() {
        return fileName;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public String getAccessFolderId() {
        return accessFolderId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getSharingId() {
        return sharingId;
    }

    public String getOpenIfExists() {
        return openIfExists;
    }


    /**
     * All setters are optional and chainable. Unset fields reach the request as null, and Gson's
     * default configuration leaves null fields out of the JSON.
     */
    public static final class Builder {
        private String sessionId;
        private String folderId;
        private String fileName;
        private String fileDescription;
        private String accessFolderId;
        private String fileSize;
        private String fileHash;
        private String sharingId;
        private String openIfExists;

        private Builder() {
        }

        public Builder withSessionId(String val) {
            sessionId = val;
            return this;
        }

        public Builder withFolderId(String val) {
            folderId = val;
            return this;
        }

        public Builder withFileName(String val) {
            fileName = val;
            return this;
        }

        public Builder withFileDescription(String val) {
            fileDescription = val;
            return this;
        }

        public Builder withAccessFolderId(String val) {
            accessFolderId = val;
            return this;
        }

        public Builder withFileSize(String val) {
            fileSize = val;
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

        public Builder withOpenIfExists(String val) {
            openIfExists = val;
            return this;
        }

        /**
         * Each call makes a new request from the current values, so one builder can produce
         * several requests that differ only in a later setter.
         */
        public CreateFileRequest build() {
            return new CreateFileRequest(this);
        }
    }
}

/*
 * Immutable JSON body of nine values, collected by the nested Builder and frozen into final fields
 * by build(). Gson writes each value under its @SerializedName key. Values left unset stay null
 * and, under Gson's default settings, are dropped from the output rather than sent as null. The
 * time is a boxed Long, so it is serialized as a JSON number, while the size goes out as a string
 * exactly as the caller formatted it.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CloseFileUploadRequest {

    @SerializedName("session_id")
    @Expose
    private final String sessionId;

    @SerializedName("file_id")
    @Expose
    private final String fileId;

    /**
     * Kept as text: the builder takes whatever string the caller supplies, with no numeric check,
     * so formatting a value such as "1048576" is the caller's job.
     */
    @SerializedName("file_size")
    @Expose
    private final String fileSize;

    @SerializedName("temp_location")
    @Expose
    private final String tempLocation;

    /**
     * Boxed rather than primitive, so leaving it unset yields null and the key can be omitted
     * instead of sending 0.
     */
    @SerializedName("file_time")
    @Expose
    private final Long fileTime;

    @SerializedName("access_folder_id")
    @Expose
    private final String accessFolderId;

    @SerializedName("file_compressed")
    @Expose
    private final String fileCompressed;

    @SerializedName("file_hash")
    @Expose
    private final String fileHash;

    @SerializedName("sharing_id")
    @Expose
    private final String sharingId;

    /**
     * Copies all nine Builder fields; a value added to the class must also be added here, to the
     * Builder and to a with* setter, or it is always null.
     */
    private CloseFileUploadRequest(Builder builder) {
        sessionId = builder.sessionId;
        fileId = builder.fileId;
        fileSize = builder.fileSize;
        tempLocation = builder.tempLocation;
        fileTime = builder.fileTime;
        accessFolderId = builder.accessFolderId;
        fileCompressed = builder.fileCompressed;
        fileHash = builder.fileHash;
        sharingId = builder.sharingId;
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

    public String getTempLocation() {
        return tempLocation;
    }

    public Long getFileTime() {
        return fileTime;
    }

    public String getAccessFolderId() {
        return accessFolderId;
    }

    public String getFileCompressed() {
        return fileCompressed;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getSharingId() {
        return sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder fields mirror the request's fields one to one; each with* returns this, and build()
     * can be called repeatedly to make independent snapshots with no validation.
     */
    public static final class Builder {
        private String sessionId;
        private String fileId;
        private String fileSize;
        private String tempLocation;
        private Long fileTime;
        private String accessFolderId;
        private String fileCompressed;
        private String fileHash;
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

        public Builder withFileSize(String fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder withTempLocation(String tempLocation) {
            this.tempLocation = tempLocation;
            return this;
        }

        public Builder withFileTime(Long fileTime) {
            this.fileTime = fileTime;
            return this;
        }

        public Builder withAccessFolderId(String accessFolderId) {
            this.accessFolderId = accessFolderId;
            return this;
        }

        public Builder withFileCompressed(String fileCompressed) {
            this.fileCompressed = fileCompressed;
            return this;
        }

        public Builder withFileHash(String fileHash) {
            this.fileHash = fileHash;
            return this;
        }

        public Builder withSharingId(String sharingId) {
            this.sharingId = sharingId;
            return this;
        }

        public CloseFileUploadRequest build() {
            return new CloseFileUploadRequest(this);
        }
    }
}

/*
 * Immutable JSON body for a file rename, assembled through its nested Builder. Callers chain with*
 * setters on a Builder from newBuilder(), then build() copies every value into final fields that
 * Gson serializes under the snake_case keys given by @SerializedName. Fields never set stay null,
 * and Gson leaves null fields out of its output by default.
 */
package com.zalnenor.opendrive.network.pojo.file;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileRenameRequest {

    @SerializedName("session_id")
    @Expose
    private final String sessionId;

    @SerializedName("new_file_name")
    @Expose
    private final String newFileName;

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
     * Private so the Builder is the only way in; the values are copied, so changing the Builder
     * afterwards does not touch this request.
     */
    private FileRenameRequest(Builder builder) {
        sessionId = builder.sessionId;
        newFileName = builder.newFileName;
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

    public String getNewFileName() {
        return newFileName;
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
     * Mutable and not validated: build() accepts any mix of set and unset fields, and one Builder
     * can produce several requests that each snapshot its state at that moment.
     */
    public static final class Builder {
        private String sessionId;
        private String newFileName;
        private String fileId;
        private String accessFolderId;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withNewFileName(String newFileName) {
            this.newFileName = newFileName;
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

        public FileRenameRequest build() {
            return new FileRenameRequest(this);
        }
    }
}

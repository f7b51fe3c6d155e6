/*
 * An immutable request naming a folder, a session and a list of file names, built step by step
 * through its Builder. The fields are final, but the list is the caller's own ArrayList, passed by
 * reference, so changes made to it after build show through getFileNames.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import java.util.ArrayList;

public class CheckFileExistsByNameRequest {

    private final String folderId;
    private final String sessionId;
    private final ArrayList<String> fileNames;

    private CheckFileExistsByNameRequest(Builder builder) {
        folderId = builder.folderId;
        sessionId = builder.sessionId;
        fileNames = builder.fileNames;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getFolderId() {
        return folderId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ArrayList<String> getFileNames() {
        return fileNames;
    }


    /**
     * Setters return the builder for chaining and may be called in any order; build checks
     * nothing, so unset fields stay null.
     */
    public static final class Builder {
        private String folderId;
        private String sessionId;
        private ArrayList<String> fileNames;

        private Builder() {
        }

        public Builder withFolderId(String val) {
            folderId = val;
            return this;
        }

        public Builder withSessionId(String val) {
            sessionId = val;
            return this;
        }

        public Builder withFileNames(ArrayList<String> val) {
            fileNames = val;
            return this;
        }

        public CheckFileExistsByNameRequest build() {
            return new CheckFileExistsByNameRequest(this);
        }
    }
}

/*
 * Immutable set of download parameters, assembled through a builder and read by
 * ProxyService.downloadFile, which passes each getter to the download adapter. newBuilder starts
 * an empty Builder, and the with methods set fields and return the same Builder for chaining.
 * build then copies the Builder's current values into a new request.
 */
package com.zalnenor.opendrive.network.pojo.download;

public class DownloadFileRequest {

    private final String fileId;
    private final String sessionId;
    private final String offset;
    private final String sharingId;
    private final String test;
    private final String backup;
    private final String app;
    private final String tempAuth;
    private final String preview;
    /**
     * A Boolean rather than boolean, so it stays null when withInline is never called, which is
     * distinct from false.
     */
    private final Boolean inline;

    /**
     * Copies every Builder field once; later changes to the Builder do not alter a request already
     * built.
     */
    private DownloadFileRequest(final Builder builder) {

        fileId = builder.fileId;
        sessionId = builder.sessionId;
        offset = builder.offset;
        sharingId = builder.sharingId;
        test = builder.test;
        backup = builder.backup;
        app = builder.app;
        tempAuth = builder.tempAuth;
        preview = builder.preview;
        inline = builder.inline;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getFileId() {

        return fileId;
    }

    public String getSessionId() {

        return sessionId;
    }

    public String getOffset() {

        return offset;
    }

    public String getSharingId() {
        return sharingId;
    }

    public String getTest() {
        return test;
    }

    public String getBackup() {
        return backup;
    }

    public String getApp() {
        return app;
    }

    public String getTempAuth() {
        return tempAuth;
    }

    public String getPreview() {
        return preview;
    }

    public Boolean getInline() {
        return inline;
    }

    public static final class Builder {

        private String fileId;
        private String sessionId;
        private String offset;
        private String sharingId;
        private String test;
        private String backup;
        private String app;
        private String tempAuth;
        private String preview;
        private Boolean inline;

        /**
         * Private, so newBuilder is the only way to obtain a Builder from outside this class.
         */
        private Builder() {
        }

        /**
         * Each setter overwrites any earlier value, so calling it twice keeps the last one; fields
         * never set stay null.
         */
        public Builder withFileId(String val) {

            fileId = val;
            return this;
        }

        public Builder withSessionId(String val) {

            sessionId = val;
            return this;
        }

        public Builder withOffset(String val) {

            offset = val;
            return this;
        }

        public Builder withSharingId(String val) {

            sharingId = val;
            return this;
        }

        public Builder withTest(String val) {

            test = val;
            return this;
        }

        public Builder withBackup(String val) {

            backup = val;
            return this;
        }

        public Builder withApp(String val) {

            app = val;
            return this;
        }

        public Builder withTempAuth(String val) {

            tempAuth = val;
            return this;
        }

        public Builder withPreview(String val) {

            preview = val;
            return this;
        }

        public Builder withInline(Boolean val) {

            inline = val;
            return this;
        }

        /**
         * Can be called repeatedly; each call yields a separate request holding the Builder's
         * values at that moment, and it does not check whether fileId or sessionId are set.
         */
        public DownloadFileRequest build() {
            return new DownloadFileRequest(this);
        }
    }
}

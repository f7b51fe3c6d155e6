/*
 * Carries the parameters for one folder listing call as an immutable value. Callers get a Builder
 * from newBuilder, set only the parameters they need through its with-methods, and call build,
 * which copies the builder's current values into the final fields. Unset string parameters stay
 * null and offset stays 0. No field carries a Gson annotation, so nothing here maps the fields to
 * JSON keys.
 */
package com.zalnenor.opendrive.network.pojo.folder;

public class FolderListingRequest {

    private final String sessionId;
    private final String folderId;
    private final String searchQuery;
    private final String lastRequestTime;
    private final String sharingId;
    /**
     * This flag, onlySubfolders and withBreadcrumbs are all held as Strings, so the builder passes
     * on whatever text the caller gives without checking it.
     */
    private final String encryptionSupported;
    private final String onlySubfolders;
    private final String withBreadcrumbs;
    /**
     * Primitive int, so a request built without withOffset asks for offset 0 rather than null.
     */
    private final int offset;

    /**
     * Private, so build is the only way to make a request. All copied values are Strings or an
     * int, so later builder changes never reach a request that is already built.
     */
    private FolderListingRequest(Builder builder) {
        sessionId = builder.sessionId;
        folderId = builder.folderId;
        searchQuery = builder.searchQuery;
        lastRequestTime = builder.lastRequestTime;
        sharingId = builder.sharingId;
        encryptionSupported = builder.encryptionSupported;
        onlySubfolders = builder.onlySubfolders;
        withBreadcrumbs = builder.withBreadcrumbs;
        offset = builder.offset;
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

    public String getSearchQuery() {
        return searchQuery;
    }

    public String getLastRequestTime() {
        return lastRequestTime;
    }

    public String getSharingId() {
        return sharingId;
    }

    public String getEncryptionSupported() {
        return encryptionSupported;
    }

    public String getOnlySubfolders() {
        return onlySubfolders;
    }

    public String getWithBreadcrumbs() {
        return withBreadcrumbs;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Mutable collector for the request fields. It can be reused, with each build call taking a
     * snapshot of its values at that moment.
     */
    public static final class Builder {
        private String sessionId;
        private String folderId;
        private String searchQuery;
        private String lastRequestTime;
        private String sharingId;
        private String encryptionSupported;
        private String onlySubfolders;
        private String withBreadcrumbs;
        private int offset;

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

        public Builder withSearchQuery(String searchQuery) {
            this.searchQuery = searchQuery;
            return this;
        }

        public Builder withLastRequestTime(String lastRequestTime) {
            this.lastRequestTime = lastRequestTime;
            return this;
        }

        public Builder withSharingId(String sharingId) {
            this.sharingId = sharingId;
            return this;
        }

        public Builder withEncryptionSupported(String encryptionSupported) {
            this.encryptionSupported = encryptionSupported;
            return this;
        }

        public Builder withOnlySubfolders(String onlySubfolders) {
            this.onlySubfolders = onlySubfolders;
            return this;
        }

        public Builder withWithBreadcrumbs(String withBreadcrumbs) {
            this.withBreadcrumbs = withBreadcrumbs;
            return this;
        }

        public Builder withOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public FolderListingRequest build() {
            return new FolderListingRequest(this);
        }
    }
}

/*
 * Immutable JSON body of nine string values, set through the chained with* methods of the nested
 * Builder and copied into final fields by build(). Gson serializes each field under its
 * @SerializedName key, so the Java names can change freely but the key strings cannot without
 * changing the JSON sent. Every value, including the flag-like ones, is a String, so the caller
 * chooses their exact text and nothing checks it. Unset values stay null, and default Gson
 * settings omit them.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateFolderRequest {

    @SerializedName("session_id")
    @Expose
    private final String sessionId;

    @SerializedName("folder_name")
    @Expose
    private final String folderName;

    /**
     * Passed through as given; the Builder neither checks nor defaults it, so leaving it unset
     * sends no key at all under default Gson settings.
     */
    @SerializedName("folder_sub_parent")
    @Expose
    private final String folderSubParent;

    /**
     * Stored as free text rather than a boolean, so whatever string the caller passes is sent
     * unchanged; the same holds for the other folder_public values.
     */
    @SerializedName("folder_is_public")
    @Expose
    private final String folderIsPublic;

    @SerializedName("folder_public_upl")
    @Expose
    private final String folderPublicUpl;

    @SerializedName("folder_public_display")
    @Expose
    private final String folderPublicDisplay;

    @SerializedName("folder_public_dnl")
    @Expose
    private final String folderPublicDnl;

    @SerializedName("folder_description")
    @Expose
    private final String folderDescription;

    @SerializedName("sharing_id")
    @Expose
    private final String sharingId;

    /**
     * Field-by-field copy from the Builder; a field left out of this list would always be null in
     * the request, whatever the caller set.
     */
    private CreateFolderRequest(Builder builder) {
        this.sessionId = builder.sessionId;
        this.folderName = builder.folderName;
        this.folderSubParent = builder.folderSubParent;
        this.folderIsPublic = builder.folderIsPublic;
        this.folderPublicUpl = builder.folderPublicUpl;
        this.folderPublicDisplay = builder.folderPublicDisplay;
        this.folderPublicDnl = builder.folderPublicDnl;
        this.folderDescription = builder.folderDescription;
        this.sharingId = builder.sharingId;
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

    public String getFolderSubParent() {
        return folderSubParent;
    }

    public String getFolderIsPublic() {
        return folderIsPublic;
    }

    public String getFolderPublicUpl() {
        return folderPublicUpl;
    }

    public String getFolderPublicDisplay() {
        return folderPublicDisplay;
    }

    public String getFolderPublicDnl() {
        return folderPublicDnl;
    }

    public String getFolderDescription() {
        return folderDescription;
    }

    public String getSharingId() {
        return sharingId;
    }

    /**
     * Holds the values until build(); each with* overwrites the previous value and returns the
     * same Builder, so a later call for the same field wins.
     */
    public static final class Builder {
        private String sessionId;
        private String folderName;
        private String folderSubParent;
        private String folderIsPublic;
        private String folderPublicUpl;
        private String folderPublicDisplay;
        private String folderPublicDnl;
        private String folderDescription;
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

        public Builder withFolderSubParent(String folderSubParent) {
            this.folderSubParent = folderSubParent;
            return this;
        }

        public Builder withFolderIsPublic(String folderIsPublic) {
            this.folderIsPublic = folderIsPublic;
            return this;
        }

        public Builder withFolderPublicUpl(String folderPublicUpl) {
            this.folderPublicUpl = folderPublicUpl;
            return this;
        }

        public Builder withFolderPublicDisplay(String folderPublicDisplay) {
            this.folderPublicDisplay = folderPublicDisplay;
            return this;
        }

        public Builder withFolderPublicDnl(String folderPublicDnl) {
            this.folderPublicDnl = folderPublicDnl;
            return this;
        }

        public Builder withFolderDescription(String folderDescription) {
            this.folderDescription = folderDescription;
            return this;
        }

        public Builder withSharingId(String sharingId) {
            this.sharingId = sharingId;
            return this;
        }

        /**
         * Creates a new request every time, so one Builder can produce several requests that
         * differ only in fields changed between calls.
         */
        public CreateFolderRequest build() {
            return new CreateFolderRequest(this);
        }
    }
}

/*
 * Holds an immutable folder id and folder name built through Builder. newBuilder(copy) preloads a
 * builder with both values from an existing event, so changing one field and calling build yields
 * a new event while the original stays unchanged.
 */
package com.zalnenor.opendrive.events;

public class EventUpdateCurrentFolder {

    //<editor-fold desc="Variables">
    private final String folderId;
    private final String folderName;
    //</editor-fold>

    //<editor-fold desc="Constructor/Builder">
    private EventUpdateCurrentFolder(Builder builder) {
        folderId = builder.folderId;
        folderName = builder.folderName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(EventUpdateCurrentFolder copy) {
        Builder builder = new Builder();

        // Both fields are copied, so calling only withFolderName on a copied builder keeps the
        // original folder id.
        builder.folderId = copy.getFolderId();
        builder.folderName = copy.getFolderName();

        return builder;
    }

    public static final class Builder {
        //<editor-fold desc="Variables">
        private String folderId;
        private String folderName;
        //</editor-fold>

        //<editor-fold desc="Constructor">
        private Builder() { }
        //</editor-fold>

        //<editor-fold desc="Setter">
        public Builder withFolderId(String val) {
            folderId = val;
            return this;
        }

        public Builder withFolderName(String val) {
            folderName = val;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Build">
        public EventUpdateCurrentFolder build() {
            // Unset fields stay null; build performs no checks.
            return new EventUpdateCurrentFolder(this);
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Setter/Getter">
    public String getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }
    //</editor-fold>
}

package com.zalnenor.opendrive.events;

/**
 * Immutable event carrying the gallery toolbar title, the name of the image shown.
 */
public class EventGalleryToolbarTitle {

    //<editor-fold desc="Variables">
    private final String title;
    //</editor-fold>

    //<editor-fold desc="Constructor/Builder">
    private EventGalleryToolbarTitle(Builder builder) {
        title = builder.title;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        //<editor-fold desc="Variables">
        private String title;
        //</editor-fold>

        //<editor-fold desc="Constructor">
        private Builder() { }
        //</editor-fold>

        //<editor-fold desc="Setter">
        public Builder withTitle(String val) {
            title = val;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Build">
        public EventGalleryToolbarTitle build() {
            return new EventGalleryToolbarTitle(this);
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Setter/Getter">
    public String getTitle() {
        return title;
    }
    //</editor-fold>
}

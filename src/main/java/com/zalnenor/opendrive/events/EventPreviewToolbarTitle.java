package com.zalnenor.opendrive.events;

/**
 * Immutable event carrying the preview toolbar title, the name of the previewed file.
 */
public class EventPreviewToolbarTitle {

    //<editor-fold desc="Variables">
    private final String title;
    //</editor-fold>

    //<editor-fold desc="Constructor/Builder">
    private EventPreviewToolbarTitle(Builder builder) {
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
        public EventPreviewToolbarTitle build() {
            return new EventPreviewToolbarTitle(this);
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

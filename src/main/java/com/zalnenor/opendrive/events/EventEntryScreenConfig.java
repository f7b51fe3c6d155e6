package com.zalnenor.opendrive.events;

/**
 * Immutable event carrying the entry screen's title. A null or blank title hides the entry action bar.
 */
public class EventEntryScreenConfig {

    //<editor-fold desc="Variables">
    private final String title;
    //</editor-fold>

    //<editor-fold desc="Constructor/Builder">
    private EventEntryScreenConfig(Builder builder) {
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
        public EventEntryScreenConfig build() {
            return new EventEntryScreenConfig(this);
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

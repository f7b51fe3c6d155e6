/*
 * Carries one immutable url string assembled through Builder; newBuilder(copy) seeds a new builder
 * from an existing event's url, so a variant can be built without touching the original.
 */
package com.zalnenor.opendrive.events;

public class EventLaunchCustomTab {

    //<editor-fold desc="Variables">
    private final String url;

    public String getUrl() {
        return url;
    }
    //</editor-fold>

    //<editor-fold desc="Constructor/Builder">
    private EventLaunchCustomTab(Builder builder) {
        // The url is not validated; a builder without withUrl produces a null url.
        url = builder.url;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(EventLaunchCustomTab copy) {
        Builder builder = new Builder();

        builder.url = copy.getUrl();

        return builder;
    }

    public static final class Builder {

        //<editor-fold desc="Variables">
        private String url;
        //</editor-fold>

        //<editor-fold desc="Constructor">
        private Builder() { }
        //</editor-fold>

        //<editor-fold desc="Setters">
        public Builder withUrl(String val) {
            url = val;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Build">
        public EventLaunchCustomTab build() {
            // Each build call returns a new event holding the builder's current url.
            return new EventLaunchCustomTab(this);
        }
        //</editor-fold>
    }
    //</editor-fold>
}

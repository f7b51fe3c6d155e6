/*
 * Holds one immutable enable flag built through Builder, which defaults it to false;
 * newBuilder(copy) starts a builder preloaded with an existing event's flag so a changed copy can
 * be made.
 */
package com.zalnenor.opendrive.events;

public class EventEnableFam {

    /**
     * Package-private, so newBuilder(copy) reads it directly from the source event.
     */
    final boolean enable;

    //<editor-fold desc="Constructor/Builder">
    private EventEnableFam(Builder builder) {
        enable = builder.enable;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(EventEnableFam copy) {
        Builder builder = new Builder();
        builder.enable = copy.enable;

        return builder;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public boolean isEnable() {
        return enable;
    }
    //</editor-fold>

    //<editor-fold desc="Nested Builder Class">
    public static final class Builder {
        private boolean enable;

        private Builder() { }

        public Builder withEnable(boolean val) {
            enable = val;
            return this;
        }

        public EventEnableFam build() {
            return new EventEnableFam(this);
        }
    }
    //</editor-fold>
}

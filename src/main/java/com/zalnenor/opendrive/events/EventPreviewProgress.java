/*
 * Holds an immutable enable flag that only Builder can supply; the builder's flag starts false,
 * withEnable overwrites it and returns the same builder for chaining, and build copies the current
 * value into a new event.
 */
package com.zalnenor.opendrive.events;

public class EventPreviewProgress {

    private final boolean enable;

    //<editor-fold desc="Constructor/Builder">
    private EventPreviewProgress(Builder builder) {
        enable = builder.enable;
    }

    public static Builder newBuilder() {
        return new Builder();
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

        public EventPreviewProgress build() {
            return new EventPreviewProgress(this);
        }
    }
    //</editor-fold>
}

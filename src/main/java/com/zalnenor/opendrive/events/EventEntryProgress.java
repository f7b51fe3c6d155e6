/*
 * Holds one immutable visible flag that can be set only through Builder, whose private constructor
 * leaves the flag false until withVisible is called; build snapshots the value, so later builder
 * changes don't affect events already built.
 */
package com.zalnenor.opendrive.events;

public class EventEntryProgress {

    private final boolean visible;

    //<editor-fold desc="Constructor/Builder">
    private EventEntryProgress(Builder builder) {
        visible = builder.visible;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public boolean isVisible() {
        return visible;
    }
    //</editor-fold>

    //<editor-fold desc="Nested Builder Class">
    public static final class Builder {
        private boolean visible;

        private Builder() { }

        public Builder withVisible(boolean val) {
            visible = val;
            return this;
        }

        public EventEntryProgress build() {
            return new EventEntryProgress(this);
        }
    }
    //</editor-fold>
}

package com.zalnenor.opendrive.events;

/**
 * Asks listeners to open a picker. The type should be one of the PICK_ constants.
 */
public class EventShowPicker {

    public static final int PICK_FILE = 1;
    public static final int PICK_PHOTO = 2;
    public static final int PICK_CAMERA = 3;

    /**
     * Read as one of PICK_FILE, PICK_PHOTO or PICK_CAMERA.
     */
    private final int type;

    //<editor-fold desc="Constructor/Builder">
    private EventShowPicker(Builder builder) {
        type = builder.type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public int getType() {
        return type;
    }
    //</editor-fold>

    //<editor-fold desc="Nested  Builder Class">
    public static final class Builder {
        //<editor-fold desc="Variables">
        private int type;
        //</editor-fold>

        //<editor-fold desc="Constructor">
        private Builder() {
        }
        //</editor-fold>

        //<editor-fold desc="Setters">
        public Builder withType(int val) {
            type = val;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Build">
        public EventShowPicker build() {
            return new EventShowPicker(this);
        }
        //</editor-fold>
    }
    //</editor-fold>
}

package com.zalnenor.opendrive.pojo;

/**
 * One row of the settings list. The type is the row's view type: 0 = title, 1 = info,
 * 2 = standard (an action named by its constant), 3 = version.
 */
public class SettingsItem {

    //<editor-fold desc="Variables">
    private final int type;
    private final String title;
    private final String description;
    private final String constant;
    //</editor-fold>

    //<editor-fold desc="Constructor/Builder">
    private SettingsItem(Builder builder) {
        type = builder.type;
        title = builder.title;
        description = builder.description;
        constant = builder.constant;
    }

    public static class Builder {
        //<editor-fold desc="Variables">
        private int type;
        private String title;
        private String description;
        private String constant;
        //</editor-fold>

        //<editor-fold desc="Constructor">
        private Builder() { }

        public static Builder aSettingsItem() {
            return new Builder();
        }
        //</editor-fold>

        //<editor-fold desc="Setter">
        public Builder withType(int val) {
            type = val;
            return this;
        }

        public Builder withTitle(String val) {
            title = val;
            return this;
        }

        public Builder withDescription(String val) {
            description = val;
            return this;
        }

        public Builder withConstant(String val) {
            constant = val;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Build">
        public SettingsItem build() {
            return new SettingsItem(this);
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getConstant() {
        return constant;
    }
    //</editor-fold>
}

package com.zalnenor.opendrive.network.pojo.session;

/**
 * Immutable password-reset request holding the username (the account's email).
 */
public class ForgotPasswordRequest {

    //<editor-fold desc="Variables">
    private final String username;
    //</editor-fold>

    //<editor-fold desc="Constructor/Builder">
    private ForgotPasswordRequest(Builder builder) {
        username = builder.username;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        //<editor-fold desc="Variables">
        private String username;
        //</editor-fold>

        //<editor-fold desc="Constructor">
        private Builder() { }
        //</editor-fold>

        //<editor-fold desc="Setter">
        public Builder withUsername(String val) {
            username = val;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Build">
        public ForgotPasswordRequest build() {
            return new ForgotPasswordRequest(this);
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public String getUsername() {
        return username;
    }
    //</editor-fold>
}

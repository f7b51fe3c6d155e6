package com.zalnenor.opendrive.network.pojo.session;

import com.zalnenor.opendrive.BuildConfig;

/**
 * Immutable login form, created only through Builder. The email is sent as the username, the
 * version is the app's version name, and no partner id is sent (a null form field is omitted).
 */
public class LoginRequest {

    //<editor-fold desc="Variables">
    private final String username;
    private final String password;
    private final String version;
    private final String partnerId;
    //</editor-fold>

    //<editor-fold desc="Constructor/Builder">
    private LoginRequest(Builder builder) {
        username = builder.email;
        password = builder.password;
        version = BuildConfig.VERSION_NAME;
        partnerId = null;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        //<editor-fold desc="Variables">
        private String email;
        private String password;
        //</editor-fold>

        //<editor-fold desc="Constructor">
        private Builder() { }
        //</editor-fold>

        //<editor-fold desc="Setter">
        public Builder withEmail(String val) {
            email = val;
            return this;
        }

        public Builder withPassword(String val) {
            password = val;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Build">
        public LoginRequest build() {
            return new LoginRequest(this);
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }

    public String getPartnerId() {
        return partnerId;
    }
    //</editor-fold>
}

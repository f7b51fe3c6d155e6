/*
 * An immutable pair of a session id and an auth code, assembled through a fluent Builder whose
 * setters return the same builder. build copies the current values, so later builder calls do not
 * change a request that is already built.
 */
package com.zalnenor.opendrive.network.pojo.session;

public class AuthyLoginRequest {
    private final String sessionId;
    private final String authCode;

    private AuthyLoginRequest(Builder builder) {
        sessionId = builder.sessionId;
        authCode = builder.authCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAuthCode() {
        return authCode;
    }


    /**
     * build checks nothing, so any value left unset stays null in the request.
     */
    public static final class Builder {
        private String sessionId;
        private String authCode;

        private Builder() {
        }

        public Builder withSessionId(String val) {
            sessionId = val;
            return this;
        }

        public Builder withAuthCode(String val) {
            authCode = val;
            return this;
        }

        public AuthyLoginRequest build() {
            return new AuthyLoginRequest(this);
        }
    }
}

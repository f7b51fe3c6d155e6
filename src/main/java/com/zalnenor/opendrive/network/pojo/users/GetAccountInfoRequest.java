/*
 * Unchanging pair of a session id and an access email, set through the chained Builder and read
 * back through getters. Values that are never set stay null, because build performs no checks.
 */
package com.zalnenor.opendrive.network.pojo.users;

public class GetAccountInfoRequest {

    private final String sessionId;
    private final String accessEmail;

    private GetAccountInfoRequest(Builder builder) {
        sessionId = builder.sessionId;
        accessEmail = builder.accessEmail;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccessEmail() {
        return accessEmail;
    }


    /**
     * Each setter returns the same builder, so calls chain; each build call makes a new request
     * from the current values.
     */
    public static final class Builder {
        private String sessionId;
        private String accessEmail;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withAccessEmail(String accessEmail) {
            this.accessEmail = accessEmail;
            return this;
        }

        public GetAccountInfoRequest build() {
            return new GetAccountInfoRequest(this);
        }
    }
}

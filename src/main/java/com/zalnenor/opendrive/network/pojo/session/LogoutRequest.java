/*
 * A request body holding one session id, serialized under the JSON key session_id.
 */
package com.zalnenor.opendrive.network.pojo.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutRequest {

    @SerializedName("session_id")
    @Expose
    private final String sessionId;

    public LogoutRequest(String sessionId) {
        this.sessionId = sessionId;
    }
}

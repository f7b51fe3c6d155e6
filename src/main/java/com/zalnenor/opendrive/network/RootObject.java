package com.zalnenor.opendrive.network;

import com.google.gson.annotations.SerializedName;

/**
 * Base of API responses: holds the server's error object, sent as
 * {"error":{"code":401,"message":"..."}}. It is null when the reply carries no error.
 */
public class RootObject {

    //<editor-fold desc="Variables">
    @SerializedName("error")
    private Error error;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public RootObject(Error error) {
        this.error = error;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public Error getError() {
        return error;
    }
    //</editor-fold>

    /**
     * Error code and message as the server sends them.
     */
    public static class Error {

        @SerializedName("code")
        private int code;
        @SerializedName("message")
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}

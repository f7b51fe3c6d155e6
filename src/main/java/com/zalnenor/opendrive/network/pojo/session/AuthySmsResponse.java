/*
 * A read-only holder of a success flag, a message and a cellphone; with no setters, its fields are
 * filled reflectively, for example by a JSON parser.
 */
package com.zalnenor.opendrive.network.pojo.session;

public class AuthySmsResponse {

    private Boolean success;
    private String message;
    private String cellphone;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getCellphone() {
        return cellphone;
    }
}

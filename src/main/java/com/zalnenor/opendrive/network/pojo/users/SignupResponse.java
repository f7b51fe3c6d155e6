/*
 * Gson fills the single result flag, and a missing key leaves it false.
 */
package com.zalnenor.opendrive.network.pojo.users;

public class SignupResponse {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}

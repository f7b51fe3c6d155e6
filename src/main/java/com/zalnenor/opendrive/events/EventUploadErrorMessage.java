/*
 * Carries one immutable message string fixed by the constructor and returned as-is by getMessage;
 * null is accepted.
 */
package com.zalnenor.opendrive.events;

public class EventUploadErrorMessage {

    private final String message;

    //<editor-fold desc="Object">
    public EventUploadErrorMessage(String message) {
        this.message = message;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public String getMessage() {
        return message;
    }
    //</editor-fold>
}

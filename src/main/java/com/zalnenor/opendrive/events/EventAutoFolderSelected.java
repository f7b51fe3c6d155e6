/*
 * Carries one immutable folder path string, set once in the constructor and read through getPath;
 * null is not rejected.
 */
package com.zalnenor.opendrive.events;

public class EventAutoFolderSelected {

    private final String path;

    //<editor-fold desc="Constructor">
    public EventAutoFolderSelected(String path) {
        this.path = path;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public String getPath() {
        return path;
    }
    //</editor-fold>
}

/*
 * Wraps a single int progress fixed at construction; no bounds are enforced, so any int passes
 * through getProgress.
 */
package com.zalnenor.opendrive.events;

public class EventUploadProgress {

    private final int progress;

    //<editor-fold desc="Constructor">
    public EventUploadProgress(int progress) {
        this.progress = progress;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public int getProgress() {
        return progress;
    }
    //</editor-fold>
}

/*
 * Carries one immutable int progress value fixed at construction; the constructor accepts any int
 * without range checking.
 */
package com.zalnenor.opendrive.events;

public class EventDownloadProgress {

    private final int progress;

    //<editor-fold desc="Constructor">
    public EventDownloadProgress(int progress) {
        this.progress = progress;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public int getProgress() {
        return progress;
    }
    //</editor-fold>
}

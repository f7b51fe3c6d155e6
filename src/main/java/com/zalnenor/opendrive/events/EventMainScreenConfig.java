/*
 * Carries a single immutable title string set in the public constructor and returned unchanged by
 * getTitle.
 */
package com.zalnenor.opendrive.events;

public class EventMainScreenConfig {

    private final String title;

    //<editor-fold desc="Object">
    public EventMainScreenConfig(String title) {
        this.title = title;
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public String getTitle() {
        return title;
    }
    //</editor-fold>
}

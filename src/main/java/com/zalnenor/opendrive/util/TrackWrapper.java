/*
 * Holds a file's FileMetaData, an optional Intent and a done flag. A new wrapper starts not done
 * with no intent; setIntent returns the wrapper so it can be chained after the constructor.
 */
package com.zalnenor.opendrive.util;

import android.content.Intent;

public class TrackWrapper {

    private FileMetaData mFileMetaData;
    private Intent mIntent;
    /**
     * Set to false by the constructor and changed only through setDone.
     */
    private boolean done;

    public TrackWrapper(FileMetaData mFileMetaData){
        this.mFileMetaData = mFileMetaData;
        this.done = false;
    }

    public FileMetaData getFileMetaData() {
        return mFileMetaData;
    }

    public void setFileMetaData(FileMetaData mFileMetaData) {
        this.mFileMetaData = mFileMetaData;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Returns this so the call can follow construction directly, as in new
     * TrackWrapper(meta).setIntent(intent).
     */
    public TrackWrapper setIntent(final Intent intent){
        this.mIntent = intent;
        return this;
    }

    public Intent getIntent(){
        return this.mIntent;
    }
}

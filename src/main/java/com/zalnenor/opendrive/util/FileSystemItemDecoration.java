package com.zalnenor.opendrive.util;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider between the rows of the file listing. It draws the platform list divider unchanged.
 */
public class FileSystemItemDecoration extends DividerItemDecoration {

    public FileSystemItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}

/*
 * Binds a GalleryActivity's gallery_progress view to its mProgressLayout field and nulls it in
 * unbind; unbinding twice throws, because target is cleared the first time.
 */
package com.zalnenor.opendrive;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.views.ProgressLayout;

public class GalleryActivity_ViewBinding implements Unbinder {
    private GalleryActivity target;

    public GalleryActivity_ViewBinding(GalleryActivity target) {
        // Uses the window's decor view as the root for the view lookup.
        this(target, target.getWindow().getDecorView());
    }

    public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
        this.target = target;

        // Finds gallery_progress under source and casts it to ProgressLayout.
        target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.gallery_progress, "field 'mProgressLayout'", ProgressLayout.class);
    }

    @Override
    public void unbind() {
        GalleryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressLayout = null;
    }
}

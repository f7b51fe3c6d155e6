/*
 * Looks up the gallery's view pager by id in the root view, failing if it is missing or of another
 * type. unbind nulls the field, and a second unbind throws.
 */
package com.zalnenor.opendrive.fragments.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.views.GalleryViewPager;

public class GalleryFragment_ViewBinding implements Unbinder {
  private GalleryFragment target;

  public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
    this.target = target;

    target.mGalleryViewPager = Utils.findRequiredViewAsType(source, R.id.gallery_viewpager, "field 'mGalleryViewPager'", GalleryViewPager.class);
  }

  @Override
  public void unbind() {
    GalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGalleryViewPager = null;
  }
}

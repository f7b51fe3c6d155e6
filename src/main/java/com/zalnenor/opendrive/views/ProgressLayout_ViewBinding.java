/*
 * Fills a ProgressLayout's container and progress-bar fields from its inflated children, and
 * clears them again in unbind. The required lookups throw when either id is missing from the
 * layout.
 */
package com.zalnenor.opendrive.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class ProgressLayout_ViewBinding implements Unbinder {
  private ProgressLayout target;

  public ProgressLayout_ViewBinding(ProgressLayout target) {
    // The layout is its own search root, because its child views are inflated directly into it.
    this(target, target);
  }

  public ProgressLayout_ViewBinding(ProgressLayout target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.app_progress_container, "field 'mContainer'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.app_progressbar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ProgressLayout target = this.target;
    // A repeated unbind throws instead of quietly nulling the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mProgressBar = null;
  }
}

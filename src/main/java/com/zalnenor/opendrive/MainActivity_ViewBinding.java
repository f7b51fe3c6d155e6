/*
 * Binds MainActivity's progress layout: the constructor looks up main_progress in the given view
 * (the window's decor view by default) and sets the field. unbind clears the field and throws if
 * called a second time.
 */
package com.zalnenor.opendrive;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.views.ProgressLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.main_progress, "field 'mProgressLayout'", ProgressLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLayout = null;
  }
}

/*
 * Binds the title TextView of a settings holder from its item view and releases it on unbind; the
 * subclass bindings here call this constructor first and this unbind last.
 */
package com.zalnenor.opendrive.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class SettingsAdapter$ParentViewHolder_ViewBinding implements Unbinder {
  private SettingsAdapter.ParentViewHolder target;

  public SettingsAdapter$ParentViewHolder_ViewBinding(SettingsAdapter.ParentViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if R.id.settings_title is missing or is not a TextView, so the
    // item layout must contain it.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.settings_title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsAdapter.ParentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}

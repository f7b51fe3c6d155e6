/*
 * Wires an InfoViewHolder's root layout and description text to views found in the item view, on
 * top of the title wiring done by the parent binding's constructor, and clears those fields again
 * on unbind.
 */
package com.zalnenor.opendrive.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class SettingsAdapter$InfoViewHolder_ViewBinding extends SettingsAdapter$ParentViewHolder_ViewBinding {
  private SettingsAdapter.InfoViewHolder target;

  public SettingsAdapter$InfoViewHolder_ViewBinding(SettingsAdapter.InfoViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", RelativeLayout.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.settings_description, "field 'mDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsAdapter.InfoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target marks this binding as used, so a repeat unbind hits the check above and
    // throws.
    this.target = null;

    target.mRoot = null;
    target.mDescription = null;

    super.unbind();
  }
}

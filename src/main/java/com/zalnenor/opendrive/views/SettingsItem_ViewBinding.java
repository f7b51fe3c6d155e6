/*
 * Fills a SettingsItem's root, label and value fields from its inflated children, and clears all
 * three in unbind. Each lookup is required, so the layout must contain every id or binding throws.
 */
package com.zalnenor.opendrive.views;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class SettingsItem_ViewBinding implements Unbinder {
  private SettingsItem target;

  public SettingsItem_ViewBinding(SettingsItem target) {
    // The item is its own search root, because init inflates the row's views directly into it.
    this(target, target);
  }

  public SettingsItem_ViewBinding(SettingsItem target, View source) {
    this.target = target;

    // Replaces the mRoot set by init, which was the SettingsItem itself, with the item_container
    // child.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'mRoot'", RelativeLayout.class);
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.item_label, "field 'mLabel'", TextView.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.item_value, "field 'mValue'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsItem target = this.target;
    // A repeated unbind throws here; the fields are nulled only on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mLabel = null;
    target.mValue = null;
  }
}

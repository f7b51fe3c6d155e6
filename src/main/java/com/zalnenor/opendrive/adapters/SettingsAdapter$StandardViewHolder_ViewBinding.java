/*
 * Binds a StandardViewHolder's root, title and description views and routes clicks on the root to
 * its clickRoot method through a debouncing listener; unbind removes that listener and nulls the
 * fields before the parent binding clears the title.
 */
package com.zalnenor.opendrive.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class SettingsAdapter$StandardViewHolder_ViewBinding extends SettingsAdapter$ParentViewHolder_ViewBinding {
  private SettingsAdapter.StandardViewHolder target;

  private View rootView;

  public SettingsAdapter$StandardViewHolder_ViewBinding(final SettingsAdapter.StandardViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.root, "field 'mRoot' and method 'clickRoot'");
    target.mRoot = Utils.castView(view, R.id.root, "field 'mRoot'", RelativeLayout.class);
    // rootView is kept so unbind can detach the click listener from the same view.
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickRoot();
      }
    });
    // mTitle is assigned again here, after the parent constructor already set it from the same id.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.settings_title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.settings_description, "field 'mDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsAdapter.StandardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mTitle = null;
    target.mDescription = null;

    rootView.setOnClickListener(null);
    rootView = null;

    super.unbind();
  }
}

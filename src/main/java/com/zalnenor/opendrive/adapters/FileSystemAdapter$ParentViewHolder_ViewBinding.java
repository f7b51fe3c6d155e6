/*
 * Binds the views that every file-system row shares: the root layout, the title text, and the
 * option view. The option view is stored on the holder as a TextView and also wired through a
 * debouncing listener to onOptionClick. Subclass bindings call this constructor first and this
 * unbind last, and the option view is kept here so unbind can detach its listener.
 */
package com.zalnenor.opendrive.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class FileSystemAdapter$ParentViewHolder_ViewBinding implements Unbinder {
  private FileSystemAdapter.ParentViewHolder target;

  private View itemOptionView;

  @UiThread
  public FileSystemAdapter$ParentViewHolder_ViewBinding(
      final FileSystemAdapter.ParentViewHolder target, View source) {
    this.target = target;

    View view;
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.item_root, "field 'mRoot'", RelativeLayout.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'mText'", TextView.class);
    // One lookup serves both the field and the click handler, and castView fails if the view with
    // this id is not a TextView.
    view = Utils.findRequiredView(source, R.id.item_option, "field 'mItemOption' and method 'onOptionClick'");
    target.mItemOption = Utils.castView(view, R.id.item_option, "field 'mItemOption'", TextView.class);
    itemOptionView = view;
    // The listener captures the holder parameter itself, so clicks don't depend on the target
    // field that unbind nulls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FileSystemAdapter.ParentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mText = null;
    target.mItemOption = null;

    // Removing the listener releases the listener's captured reference to the holder.
    itemOptionView.setOnClickListener(null);
    itemOptionView = null;
  }
}

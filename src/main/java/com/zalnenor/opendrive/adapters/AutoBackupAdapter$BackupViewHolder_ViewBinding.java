/*
 * Wires a backup list row to its holder. The constructor finds the row's root layout and text view
 * by id and stores them on the holder, then hooks the option view to the holder's onOptionClick
 * through a debouncing listener. The option view is kept in a field so that unbind, after clearing
 * the holder's fields, can detach that listener; unbind may run only once.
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

public class AutoBackupAdapter$BackupViewHolder_ViewBinding implements Unbinder {
  private AutoBackupAdapter.BackupViewHolder target;

  /**
   * Held here only so unbind can remove the click listener, since the holder has no field for this
   * view.
   */
  private View itemOptionView;

  @UiThread
  public AutoBackupAdapter$BackupViewHolder_ViewBinding(final AutoBackupAdapter.BackupViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.item_root, "field 'mRoot'", RelativeLayout.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'mText'", TextView.class);
    // A missing item_option view fails at bind time, and the message names onOptionClick as the
    // member that needed it.
    view = Utils.findRequiredView(source, R.id.item_option, "method 'onOptionClick'");
    itemOptionView = view;
    // The debouncing listener ignores further clicks until the main thread has moved on, so a
    // rapid double tap reaches onOptionClick once.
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
    AutoBackupAdapter.BackupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mText = null;

    // Detaching the listener drops its captured reference to the holder.
    itemOptionView.setOnClickListener(null);
    itemOptionView = null;
  }
}

/*
 * Fills and clears ResetPasswordDialog's email field. There is only a two-argument constructor,
 * because the dialog is not a View; the caller passes the dialog's custom view as the search root.
 */
package com.zalnenor.opendrive.views;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class ResetPasswordDialog_ViewBinding implements Unbinder {
  private ResetPasswordDialog target;

  public ResetPasswordDialog_ViewBinding(ResetPasswordDialog target, View source) {
    this.target = target;

    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'mEmailInput'", EditText.class);
  }

  @Override
  public void unbind() {
    ResetPasswordDialog target = this.target;
    // Clearing target first makes any second unbind throw instead of repeating the clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailInput = null;
  }
}

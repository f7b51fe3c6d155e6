/*
 * Fills the login fragment's email, password, login-button and forgot-password fields from a view
 * tree when constructed. unbind nulls those same fields and drops its own reference, so a binding
 * can be undone once only.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

/**
 * Binds the four FragmentLogin views. Each lookup throws if the layout lacks the id or the view
 * is of another type.
 */
public class FragmentLogin_ViewBinding implements Unbinder {
  /**
   * Set until unbind runs; null afterwards marks the binding as cleared.
   */
  private FragmentLogin target;

  public FragmentLogin_ViewBinding(FragmentLogin target, View source) {
    this.target = target;

    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'mEmailEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'mPasswordEditText'", EditText.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'mLoginButton'", TextView.class);
    target.mForgotPasswordButton = Utils.findRequiredViewAsType(source, R.id.login_forgot_password, "field 'mForgotPasswordButton'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentLogin target = this.target;
    // A second unbind finds target null and throws rather than silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailEditText = null;
    target.mPasswordEditText = null;
    target.mLoginButton = null;
    target.mForgotPasswordButton = null;
  }
}

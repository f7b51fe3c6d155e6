/*
 * Assigns FragmentWelcome's two buttons from the inflated layout by id and type, throwing if
 * either is missing or of the wrong type. unbind clears them and throws if called twice.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class FragmentWelcome_ViewBinding implements Unbinder {
  private FragmentWelcome target;

  public FragmentWelcome_ViewBinding(FragmentWelcome target, View source) {
    this.target = target;

    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.welcome_login_button, "field 'mLoginButton'", TextView.class);
    target.mSignUpButton = Utils.findRequiredViewAsType(source, R.id.welcome_signup_button, "field 'mSignUpButton'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentWelcome target = this.target;
    // target is cleared before the fields, so a repeat call fails this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginButton = null;
    target.mSignUpButton = null;
  }
}

/*
 * Shows the first screen of the entry flow, with one button that opens the login screen and one
 * that opens sign-up. onStart posts an entry screen config with a null title, and setViewBehaviour
 * routes both button clicks to onClick. Each branch of onClick asks App to replace the entry
 * fragment with a new instance.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventEntryScreenConfig;
import com.zalnenor.opendrive.events.EventReplaceEntryFragment;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.util.App;

public class FragmentWelcome extends ParentFragment implements View.OnClickListener {

    @BindView(R.id.welcome_login_button) TextView mLoginButton;
    @BindView(R.id.welcome_signup_button) TextView mSignUpButton;

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_welcome;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posted on every start, so coming back from sign-up replaces its title with null.
        App.eventBus.post(EventEntryScreenConfig.newBuilder()
                .withTitle(null)
                .build());
    }

    @Override
    public void setViewBehaviour() {
        mLoginButton.setOnClickListener(this);
        mSignUpButton.setOnClickListener(this);
    }

    @Override
    public void setScreenName() {

    }

    @Override
    public String provideToolbarTitle() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_login_button:
                openLoginScreen();
                break;
            case R.id.welcome_signup_button:
                openSignUpScreen();
                break;
        }
    }

    private void openLoginScreen() {
        // Added to the back stack so back returns here; each click creates a new FragmentLogin,
        // and sign-up below works the same way.
        App.get().goToScreen(EventReplaceEntryFragment.newBuilder()
                .withFragment(new FragmentLogin())
                .withAddToBackStack(true)
                .build());
    }

    private void openSignUpScreen() {
        App.get().goToScreen(EventReplaceEntryFragment.newBuilder()
                .withFragment(new FragmentSignup())
                .withAddToBackStack(true)
                .build());
    }
}

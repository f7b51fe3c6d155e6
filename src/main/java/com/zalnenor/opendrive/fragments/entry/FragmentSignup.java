/*
 * Runs the sign-up form of the entry flow. It checks the input locally, sends a sign-up call and,
 * if the server accepts it, logs in with the same email and password and opens MainActivity.
 * setViewBehaviour wires the button and focus listeners. A click on the button runs isFormValid,
 * then signUp, whose success callback calls login. Both in-flight calls are kept in fields so
 * onDestroy can cancel them, and each callback hides the entry progress and returns early when its
 * call was cancelled. Validation, server and network errors all end in the same dialog, which
 * cannot be cancelled.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventEntryProgress;
import com.zalnenor.opendrive.events.EventEntryScreenConfig;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.network.pojo.users.SignupRequest;
import com.zalnenor.opendrive.network.pojo.users.SignupResponse;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.Progress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentSignup extends ParentFragment implements View.OnClickListener, View.OnFocusChangeListener {

    @BindView(R.id.signup_root)
    RelativeLayout mSignupRoot;

    @BindView(R.id.signup_first_name)
    EditText mFirstNameEditText;

    @BindView(R.id.signup_last_name)
    EditText mLastNameEditText;

    @BindView(R.id.signup_email)
    EditText mEmailEditText;

    @BindView(R.id.signup_password)
    EditText mPasswordEditText;

    @BindView(R.id.signup_verify_password)
    EditText mVerifyPasswordEditText;

    @BindView(R.id.signup_button)
    TextView mSignupButton;

    /**
     * Login call started by login(); kept so onDestroy can cancel it and its callbacks can tell
     * that it was cancelled.
     */
    Call<LoginResponse> mLoginRequest;

    /**
     * Sign-up call started by signUp(); held for the same cancel checks as mLoginRequest.
     */
    Call<SignupResponse> mSignupRequest;

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_signup;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posted on every start, not once, so the sign-up title is applied again whenever the
        // fragment starts.
        App.eventBus.post(EventEntryScreenConfig.newBuilder()
                .withTitle(findString(R.string.sign_up))
                .build());
    }

    /**
     * Only the first four fields get the focus listener. The closing clearFormFocus opens the
     * screen with no field focused and the keyboard hidden.
     */
    @Override
    public void setViewBehaviour() {
        mSignupButton.setOnClickListener(this);
        mFirstNameEditText.setOnFocusChangeListener(this);
        mLastNameEditText.setOnFocusChangeListener(this);
        mEmailEditText.setOnFocusChangeListener(this);
        mPasswordEditText.setOnFocusChangeListener(this);
        clearFormFocus();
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
            case R.id.signup_button:
                // Nothing is sent unless every check passes; focus is cleared first so the
                // keyboard is down while the request runs.
                if (isFormValid()) {
                    clearFormFocus();
                    signUp();
                } else {
                    Timber.d("form not valid");
                }
                break;
            case R.id.signup_root:
                mSignupRoot.requestFocus();
                break;
        }
    }

    /**
     * Checks stop at the first failure, so the dialog shows one message at a time. The five fields
     * are checked in form order, then the two passwords must match exactly, and last the email
     * must match Android's EMAIL_ADDRESS pattern. For example, an empty last name together with a
     * bad email reports only the last-name message.
     */
    public boolean isFormValid() {
        StringBuilder errorMessages = new StringBuilder();
        if (!Helper.checkIfStringIsValid(mFirstNameEditText)) {
            errorMessages.append(findString(R.string.firstname_invalid));
        } else if (!Helper.checkIfStringIsValid(mLastNameEditText)) {
            errorMessages.append(findString(R.string.lastname_invalid));
        } else if (!Helper.checkIfStringIsValid(mEmailEditText)) {
            errorMessages.append(findString(R.string.email_invalid));
        } else if (!Helper.checkIfStringIsValid(mPasswordEditText)) {
            errorMessages.append(findString(R.string.password_invalid));
        } else if (!Helper.checkIfStringIsValid(mVerifyPasswordEditText)) {
            errorMessages.append(findString(R.string.verify_password_invalid));
        } else if (!mPasswordEditText.getText().toString().equals(mVerifyPasswordEditText.getText().toString())) {
            errorMessages.append(findString(R.string.password_mismatch));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches()) {
            errorMessages.append(findString(R.string.email_mismatch));
        }

        // The builder's text is tested with the same helper to decide whether any check failed. If
        // one did, the message is shown in a dialog that only its OK button closes, and false is
        // returned.
        if (Helper.checkIfStringIsValid(errorMessages.toString())) {
            new MaterialDialog.Builder(fragmentContext)
                    .backgroundColorRes(R.color.primary)
                    .contentColorRes(R.color.white)
                    .content(errorMessages.toString())
                    .positiveText(R.string.ok)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();

            return false;
        }

        return true;
    }

    /**
     * Shows the entry progress, then sends the sign-up request asynchronously; the result arrives
     * in the callback below.
     */
    public void signUp() {
        App.get().showProgress(Progress.ENTRY);
        // The email field fills both the username and the email of the request.
        mSignupRequest = ProxyService.signup(SignupRequest.newBuilder()
                .withUsername(Helper.getEditTextContent(mEmailEditText))
                .withPasswd(Helper.getEditTextContent(mPasswordEditText))
                .withVerify_passwd(Helper.getEditTextContent(mVerifyPasswordEditText))
                .withEmail(Helper.getEditTextContent(mEmailEditText))
                .withFirst_name(Helper.getEditTextContent(mFirstNameEditText))
                .withLast_name(Helper.getEditTextContent(mLastNameEditText))
                .withReg_ip(null)
                .withCompany_name(null)
                .withLang(null)
                .withSession_id(null)
                .withCreated_by_id("OpenDrive")
                .build());

        mSignupRequest.enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                // Progress is hidden before the cancel check, so it clears even for a call
                // cancelled in onDestroy. After that, a cancelled call shows nothing.
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mSignupRequest != null && mSignupRequest.isCanceled())) {
                    return;
                }

                if (response.isSuccessful()) {
                    // Login starts only when the body reports a true result; a false one is shown
                    // as an error.
                    if (response.body().isResult()) {
                        Toast.makeText(fragmentContext, R.string.signup_successfull, Toast.LENGTH_SHORT).show();
                        login();
                    } else {
                        showDialog(findString(R.string.error_unknown));
                    }
                } else {
                    // On an HTTP error status the message is taken from the error body by
                    // ErrorUtils.
                    String errorMessage = ErrorUtils.parseError(response.errorBody());
                    showDialog(errorMessage);
                }
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mSignupRequest != null && mSignupRequest.isCanceled())) {
                    return;
                }

                // Also posts an entry-progress event with visible set to false, in addition to the
                // hideProgress call above.
                App.eventBus.post(EventEntryProgress.newBuilder().withVisible(false).build());

                showDialog(ErrorUtils.parseError(t));
            }
        });
    }

    /**
     * Shared error dialog for server and network failures; it can't be dismissed by back or an
     * outside tap, only by OK.
     */
    private void showDialog(String message) {
        new MaterialDialog.Builder(fragmentContext)
                .backgroundColorRes(R.color.primary)
                .contentColorRes(R.color.white)
                .content(message)
                .positiveText(R.string.ok)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }


    /**
     * Takes focus off the fields by giving it to the root layout, then hides the keyboard through
     * the activity.
     */
    private void clearFormFocus() {
        mFirstNameEditText.clearFocus();
        mLastNameEditText.clearFocus();
        mEmailEditText.clearFocus();
        mPasswordEditText.clearFocus();
        mSignupRoot.requestFocus();
        Helper.hideKeyboard(getActivity());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on every focus change. The keyboard is hidden only when none of the five fields has
        // focus, so moving from one field to another keeps it open.
        if (!mFirstNameEditText.hasFocus() && !mLastNameEditText.hasFocus() && !mEmailEditText.hasFocus()
                && !mPasswordEditText.hasFocus() && !mVerifyPasswordEditText.hasFocus()) {
            mFirstNameEditText.clearFocus();
            mLastNameEditText.clearFocus();
            mEmailEditText.clearFocus();
            mPasswordEditText.clearFocus();
            Helper.hideKeyboard(v, fragmentContext);
        }
    }

    /**
     * Cancels whichever calls were started; their callbacks then return early instead of showing
     * dialogs or starting activities for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (mLoginRequest != null) {
            mLoginRequest.cancel();
        }

        if (mSignupRequest != null) {
            mSignupRequest.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs only after a successful sign-up, with the email and password still in the form. The
     * progress shown by signUp was already hidden in its callback.
     */
    private void login() {
        mLoginRequest = ProxyService.login(LoginRequest.newBuilder()
                .withEmail(Helper.getEditTextContent(mEmailEditText))
                .withPassword(Helper.getEditTextContent(mPasswordEditText))
                .build());

        mLoginRequest.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mLoginRequest != null && mLoginRequest.isCanceled())) {
                    return;
                }

                if (response.isSuccessful()) {
                    // On success the login response is stored in preferences, MainActivity is
                    // started and the hosting activity finished, so back does not return to the
                    // entry screens.
                    App.prefs.setLoginResponse(response.body());
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                } else {
                    String errorMessage = ErrorUtils.parseError(response.errorBody());
                    showDialog(errorMessage);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mLoginRequest != null && mLoginRequest.isCanceled())) {
                    return;
                }

                showDialog(ErrorUtils.parseError(t));
            }
        });
    }
}

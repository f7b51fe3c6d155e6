/*
 * Sends the login screen's requests and routes their answers. A click with a valid form sends
 * login. On success it either stores the session and opens MainActivity, or, when the response
 * flags two-factor, opens a code dialog. That dialog's OK runs checkTwoFactorCode, and its neutral
 * button runs sendTwoFactorCodeBySms, which reopens the dialog when the message is sent. The reset
 * link's dialog feeds resetPassword. Each request is kept in its own field, shows the entry
 * progress when sent and hides it first in either callback. onDestroy cancels whatever is stored,
 * so late callbacks stop at their cancel check.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.content.Intent;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventEntryScreenConfig;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.session.AuthyLoginRequest;
import com.zalnenor.opendrive.network.pojo.session.AuthySmsResponse;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordRequest;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordResponse;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.Progress;
import com.zalnenor.opendrive.views.ResetPasswordDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Login screen of the entry flow. When the account has two-factor authentication, the code is
 * asked for and checked before the login is stored and MainActivity opens. The reset link asks
 * the server to email a new password.
 */
public class FragmentLogin extends ParentFragment implements View.OnClickListener {

    @BindView(R.id.login_email)
    EditText mEmailEditText;

    @BindView(R.id.login_password)
    EditText mPasswordEditText;

    @BindView(R.id.login_button)
    TextView mLoginButton;

    @BindView(R.id.login_forgot_password)
    TextView mForgotPasswordButton;

    /**
     * Each call field holds only the latest request of its kind, since sending again overwrites
     * it. onDestroy can cancel only that one.
     */
    Call<LoginResponse> mLoginRequest;

    Call<AuthySmsResponse> mAuthySmsRequest;

    Call<Void> mAuthyLoginRequest;

    Call<ForgotPasswordResponse> mForgotPasswordRequest;

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_login;
    }

    /**
     * super.onStart has already registered the fragment and posted a null main-screen title. The
     * entry title is posted after it, on every start.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Posting on each start restores the login title when this fragment comes back to the
        // front of the entry screen.
        App.eventBus.post(EventEntryScreenConfig.newBuilder()
                .withTitle(findString(R.string.login))
                .build());
    }

    @Override
    public void setViewBehaviour() {
        mLoginButton.setOnClickListener(this);
        mForgotPasswordButton.setOnClickListener(this);
    }

    @Override
    public void setScreenName() {

    }

    @Override
    public String provideToolbarTitle() {
        // Null fails the title check in ParentFragment's consumers, so the main toolbar is left
        // alone. The title goes through EventEntryScreenConfig instead.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the two views wired in setViewBehaviour reach this switch. Any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.login_button:
                if (isFormValid()) {
                    // Only a valid form hides the keyboard. An invalid one keeps it open while the
                    // error dialog shows.
                    Helper.hideKeyboard(getActivity());
                    login();
                } else {
                    Timber.d("form not valid");
                }
                break;
            case R.id.login_forgot_password:
                ResetPasswordDialog.newBuilder()
                        .withContext(fragmentContext)
                        .withListener(this::resetPassword)
                        .build()
                        .showDialog();
                break;
        }
    }

    /**
     * Stops at the first failing check, so the dialog shows one message.
     */
    public boolean isFormValid() {
        String errorMessage = null;
        if (!Helper.checkIfStringIsValid(mEmailEditText)) {
            errorMessage = findString(R.string.email_invalid);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(Helper.getEditTextContent(mEmailEditText)).matches()) {
            errorMessage = findString(R.string.email_mismatch);
        } else if (!Helper.checkIfStringIsValid(mPasswordEditText)) {
            errorMessage = findString(R.string.password_invalid);
        }

        if (errorMessage != null) {
            showDialog(errorMessage);
            return false;
        }

        return true;
    }

    private void showDialog(String message) {
        // Neither back nor a touch outside closes it, so each message needs a tap on OK.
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
     * A wrong email or password comes back as an HTTP error whose message is shown; the form
     * keeps its values.
     */
    private void login() {
        // This progress is hidden as the first step of both callbacks, even for a cancelled call,
        // so the overlay is never left up.
        App.get().showProgress(Progress.ENTRY);
        mLoginRequest = ProxyService.login(LoginRequest.newBuilder()
                .withEmail(Helper.getEditTextContent(mEmailEditText))
                .withPassword(Helper.getEditTextContent(mPasswordEditText))
                .build());

        mLoginRequest.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                App.get().hideProgress(Progress.ENTRY);
                // Returning here keeps a response that arrives after onDestroy from opening
                // dialogs or activities for a fragment that is gone.
                if (call.isCanceled() || (mLoginRequest != null && mLoginRequest.isCanceled())) {
                    return;
                }

                if (response.isSuccessful()) {
                    // In the two-factor branch nothing is stored yet. The same body is carried
                    // into the dialog and stored only after the code is accepted.
                    if (isTwoFactorActive(response.body())) {
                        showTwoFactorDialog(response.body());
                    } else {
                        openMainScreen(response.body());
                    }
                } else {
                    // The server's error body becomes the dialog text.
                    showDialog(ErrorUtils.parseError(response.errorBody()));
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

    /**
     * Active2FA is a string; "1" and "true" (any case) count as active.
     */
    private boolean isTwoFactorActive(LoginResponse loginResponse) {
        String active2fa = loginResponse.getActive2fa();
        // The literal is the receiver of each comparison, so a null field gives false instead of
        // throwing. Example: "TRUE" and "1" give true, while "0", "yes" and null give false.
        return "1".equals(active2fa) || "true".equalsIgnoreCase(active2fa);
    }

    /**
     * The login response is stored before MainActivity starts. Finishing the current activity
     * keeps back from returning to the entry screens.
     */
    private void openMainScreen(LoginResponse loginResponse) {
        App.prefs.setLoginResponse(loginResponse);
        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    /**
     * OK checks the entered code; the neutral button has the code sent by message and then asks
     * again. Cancel leaves the user on the login form, nothing stored. Its background is white, so
     * its buttons take the accent rather than the entry screen's white.
     */
    private void showTwoFactorDialog(LoginResponse loginResponse) {
        // allowEmptyInput is false, so OK stays disabled until something is typed. The typed code
        // is trimmed before checkTwoFactorCode gets it.
        Helper.getThemedDialogBuilder(fragmentContext)
                .title(R.string.login_two_factor_title)
                .content(R.string.login_two_factor_content)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(findString(R.string.login_two_factor_hint), null, false,
                        (dialog, input) -> checkTwoFactorCode(loginResponse, input.toString().trim()))
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.accent)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.accent)
                .neutralText(R.string.login_two_factor_send_sms)
                .onNeutral((dialog, which) -> sendTwoFactorCodeBySms(loginResponse))
                .show();
    }

    private void sendTwoFactorCodeBySms(LoginResponse loginResponse) {
        App.get().showProgress(Progress.ENTRY);
        // Asks for the code with the session id from the first login step, which is not yet
        // validated.
        mAuthySmsRequest = ProxyService.authyTokenViaSms(loginResponse.getSessionID());

        mAuthySmsRequest.enqueue(new Callback<AuthySmsResponse>() {
            @Override
            public void onResponse(Call<AuthySmsResponse> call, Response<AuthySmsResponse> response) {
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mAuthySmsRequest != null && mAuthySmsRequest.isCanceled())) {
                    return;
                }

                if (!response.isSuccessful()) {
                    showDialog(ErrorUtils.parseError(response.errorBody()));
                } else if (response.body() != null && Boolean.TRUE.equals(response.body().getSuccess())) {
                    Toast.makeText(fragmentContext, R.string.login_two_factor_sms_sent, Toast.LENGTH_SHORT).show();
                    // Tapping the neutral button closed the code dialog, so it is built again to
                    // take the code just sent.
                    showTwoFactorDialog(loginResponse);
                } else {
                    // The server's message says why no message was sent, when it gives one.
                    String message = response.body() != null ? response.body().getMessage() : null;
                    // Example: a body with success false and no message shows error_unknown.
                    showDialog(Helper.checkIfStringIsValid(message) ? message : findString(R.string.error_unknown));
                }
            }

            @Override
            public void onFailure(Call<AuthySmsResponse> call, Throwable t) {
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mAuthySmsRequest != null && mAuthySmsRequest.isCanceled())) {
                    return;
                }

                showDialog(ErrorUtils.parseError(t));
            }
        });
    }

    /**
     * The session from the first login step becomes valid only once the server accepts the code.
     */
    private void checkTwoFactorCode(LoginResponse loginResponse, String code) {
        App.get().showProgress(Progress.ENTRY);
        // The code travels with the same session id that the first login step returned.
        mAuthyLoginRequest = ProxyService.authyLogin(AuthyLoginRequest.newBuilder()
                .withSessionId(loginResponse.getSessionID())
                .withAuthCode(code)
                .build());

        mAuthyLoginRequest.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mAuthyLoginRequest != null && mAuthyLoginRequest.isCanceled())) {
                    return;
                }

                // Any successful status counts as acceptance, since the body is Void. The first
                // step's login response is what gets stored.
                if (response.isSuccessful()) {
                    openMainScreen(loginResponse);
                } else {
                    showDialog(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mAuthyLoginRequest != null && mAuthyLoginRequest.isCanceled())) {
                    return;
                }

                showDialog(ErrorUtils.parseError(t));
            }
        });
    }

    /**
     * Called by ResetPasswordDialog with an email that already passed its check.
     */
    private void resetPassword(String email) {
        App.get().showProgress(Progress.ENTRY);
        // The email goes to the server as the username field.
        mForgotPasswordRequest = ProxyService.forgotPassword(ForgotPasswordRequest.newBuilder()
                .withUsername(email)
                .build());

        mForgotPasswordRequest.enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mForgotPasswordRequest != null && mForgotPasswordRequest.isCanceled())) {
                    return;
                }

                if (response.isSuccessful()) {
                    // The success text comes from resources, so whatever the response body holds
                    // is not shown.
                    showDialog(findString(R.string.login_reset_password_sent));
                } else {
                    showDialog(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                App.get().hideProgress(Progress.ENTRY);
                if (call.isCanceled() || (mForgotPasswordRequest != null && mForgotPasswordRequest.isCanceled())) {
                    return;
                }

                showDialog(ErrorUtils.parseError(t));
            }
        });
    }

    /**
     * Cancelling pending calls makes their callbacks return early instead of touching the
     * fragment after it is gone.
     */
    @Override
    public void onDestroy() {
        if (mLoginRequest != null) {
            mLoginRequest.cancel();
        }

        if (mAuthySmsRequest != null) {
            mAuthySmsRequest.cancel();
        }

        if (mAuthyLoginRequest != null) {
            mAuthyLoginRequest.cancel();
        }

        if (mForgotPasswordRequest != null) {
            mForgotPasswordRequest.cancel();
        }

        // The calls are cancelled before super.onDestroy, while the fields still point at them.
        super.onDestroy();
    }
}

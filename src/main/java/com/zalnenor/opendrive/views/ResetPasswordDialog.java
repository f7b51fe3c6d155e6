/*
 * Shows a modal dialog that asks for an email address to reset a password. The positive button
 * trims the input and checks it with Helper.checkIfEmailIsValid. A valid address goes to the
 * Listener and closes the dialog; an invalid one shows a toast and leaves the dialog open.
 * Instances come only from the Builder. The constructor builds the dialog at once and binds the
 * email field, so showDialog can be called straight away.
 */
package com.zalnenor.opendrive.views;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.util.Helper;

public class ResetPasswordDialog {

    private final Context mContext;
    private final Listener mListener;

    private MaterialDialog mDialog;

    @BindView(R.id.email_edit_text)
    EditText mEmailInput;

    private ResetPasswordDialog(Builder builder) {
        this.mContext = builder.mContext;
        this.mListener = builder.mListener;
        // initialize reads mContext right away, so withContext must come before build or this
        // fails. The listener is only used when the positive button is clicked.
        initialize();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void showDialog() {
        mDialog.show();
    }

    private void initialize() {
        // autoDismiss(false) keeps the dialog open after a button press, so each handler dismisses
        // it explicitly. cancelable(false) and canceledOnTouchOutside(false) leave the two buttons
        // as the only way out.
        mDialog = new MaterialDialog.Builder(mContext)
                .titleColor(mContext.getResources().getColor(R.color.white))
                .title(R.string.reset_password)
                .backgroundColor(mContext.getResources().getColor(R.color.primary))
                .customView(R.layout.dialog_forget_password, true)
                .autoDismiss(false)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.email_password)
                .negativeText(R.string.dismiss)
                .onPositive((dialog, which) -> {
                    if (Helper.checkIfEmailIsValid(mEmailInput.getText().toString().trim())) {
                        mListener.onPositiveClick(mEmailInput.getText().toString().trim());
                        dialog.dismiss();
                    } else {
                        Toast.makeText(mContext, R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
                    }
                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .build();

        // Must follow build(), because the custom view that holds email_edit_text exists only once
        // the dialog is built.
        ButterKnife.bind(this, mDialog.getCustomView());
    }

    public interface Listener {

        void onPositiveClick(String email);
    }

    public static final class Builder {

        private Context mContext;
        private Listener mListener;

        /**
         * A private constructor forces callers to go through newBuilder().
         */
        private Builder() {}

        public ResetPasswordDialog build() {
            return new ResetPasswordDialog(this);
        }

        public Builder withContext(Context mContext) {
            this.mContext = mContext;
            return this;
        }

        public Builder withListener(Listener mListener) {
            this.mListener = mListener;
            return this;
        }
    }
}

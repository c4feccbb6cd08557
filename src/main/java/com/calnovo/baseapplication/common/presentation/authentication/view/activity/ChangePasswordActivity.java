/*
 * Screen where the user enters the old, new and confirmation passwords and submits them to an
 * injected presenter. The presenter calls back through the view methods to show progress, field
 * errors, snackbars or a success toast. onCreate injects, then inflates and binds the layout, then
 * attaches listeners, because the listeners need the bound views. The confirm button, the
 * keyboard's done action on the confirmation field, and the retry action of the network and
 * unexpected-error snackbars all run changePasswordProcess. Field error texts are saved to the
 * instance-state bundle and restored from it, so they survive recreation.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import c.i.b.c.c.e.d.a.DaggerChangePasswordComponent;
import c.i.b.c.c.e.d.b.ChangePasswordModule;

import com.audiencemedia.app316.R;
import com.calnovo.common.presentation.extensions.ExtensionsKt;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import javax.inject.Inject;

public class ChangePasswordActivity extends com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
        implements ChangePasswordView, View.OnClickListener {
    /**
     * Bundle keys that hold each field's visible error text; a key is absent when its field showed
     * no error.
     */
    private static final String ERR_OLD_PASS = "err_old_pass";
    private static final String ERR_NEW_PASS = "err_new_pass";
    private static final String ERR_CONFIRM_PASS = "err_confirm_pass";

    /**
     * Receives the entered passwords and the cancel clicks, and is also what getPresenter returns.
     */
    @Inject ChangePasswordPresenter changePasswordPresenter;
    @BindView(R.id.authentication_container) LinearLayout authenticationContainer;
    @BindView(R.id.old_password_tip) TextInputLayout oldPasswordTip;
    @BindView(R.id.new_password_tip) TextInputLayout newPasswordTip;
    @BindView(R.id.confirm_password_tip) TextInputLayout confirmPasswordTip;
    @BindView(R.id.old_password_field) TextInputEditText oldPasswordField;
    @BindView(R.id.new_password_field) TextInputEditText newPasswordField;
    @BindView(R.id.confirm_password_field) TextInputEditText confirmPasswordField;
    @BindView(R.id.cancel_button) TextView cancelButton;
    @BindView(R.id.confirm_button) TextView confirmButton;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeInjector();
        getViews();
        setViewsListeners();
    }

    public void initializeInjector() {
        DaggerChangePasswordComponent.builder()
            .applicationComponent(getApplicationComponent())
            .activityModule(getActivityModule())
            .changePasswordModule(new ChangePasswordModule(this))
            .build()
            .inject(this);
    }

    /**
     * Init the views
     */
    private void getViews() {
        // ButterKnife.bind must come after setContentView, since it looks up the @BindView ids in
        // the inflated layout.
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
    }

    /**
     * Set views listeners
     */
    private void setViewsListeners() {
        authenticationContainer.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Pressing done in the last field submits as if confirm were tapped; returning false
        // leaves the action unconsumed, so the default IME handling still runs.
        confirmPasswordField.setOnEditorActionListener(
            (v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmButton.performClick();
                }
                return false;
            });
    }

    @Override public void showLoading(final boolean showLoader) {
        ExtensionsKt.showProgress(this);
    }

    @Override public void hideLoading() {
        ExtensionsKt.hideProgress(this);
    }

    /**
     * The indefinite snackbar stays until it is acted on or dismissed; its retry resubmits the
     * current field contents through changePasswordProcess.
     */
    @Override public void onNetworkError() {
        ExtensionsKt.makeSnackbar(this, getString(R.string.network_error), Snackbar.LENGTH_INDEFINITE,
            getResources().getInteger(R.integer.snackbar_max_lines),
            getString(R.string.retry), view -> changePasswordProcess()).show();
    }

    @Override
    public void onAuthenticationFailed(String errorCode, String errorDescription) {
        // The message comes from a shared helper given errorCode and errorDescription; unlike the
        // network and unexpected-error cases, no retry listener is passed.
        ExtensionsKt.makeSnackbar(this, c.i.b.c.c.e.h.CommonUtils.getErrorFromResource(this, errorCode, errorDescription),
            Snackbar.LENGTH_SHORT,
            getResources().getInteger(R.integer.snackbar_max_lines),
            getString(R.string.retry), null).show();
    }

    @Override public void onUnexpectedError() {
        ExtensionsKt.makeSnackbar(this, getString(R.string.unexpected_error), Snackbar.LENGTH_INDEFINITE,
            getResources().getInteger(R.integer.snackbar_max_lines),
            getString(R.string.retry), view -> changePasswordProcess()).show();
    }

    /**
     * Called at the start of each submit so that errors from an earlier attempt do not linger.
     */
    @Override public void clearInputFieldsError() {
        oldPasswordTip.setError(null);
        newPasswordTip.setError(null);
        confirmPasswordTip.setError(null);
    }

    /**
     * Both a mismatch and a format error are shown on the confirmation field, not on the
     * new-password field.
     */
    @Override public void passwordsMismatch() {
        confirmPasswordTip.setError(getString(R.string.authentication_password_mismatch));
    }

    @Override public void incorrectPasswordFormat() {
        confirmPasswordTip.setError(getString(R.string.authentication_password_rules_mismatch));
    }

    @Override public void notifySuccess() {
        Toast.makeText(this, R.string.password_changed, Toast.LENGTH_SHORT).show();

    }

    /**
     * A missing key reads back as null, and setOrRemoveFormError then turns error display off for
     * that field. For example, if only the new-password field had an error, the old and confirm
     * fields get setErrorEnabled(false).
     */
    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String oldPassErr = savedInstanceState.getString(ERR_OLD_PASS);
        String newPassErr = savedInstanceState.getString(ERR_NEW_PASS);
        String confirmPassErr = savedInstanceState.getString(ERR_CONFIRM_PASS);

        setOrRemoveFormError(oldPasswordTip, oldPassErr);
        setOrRemoveFormError(newPasswordTip, newPassErr);
        setOrRemoveFormError(confirmPasswordTip, confirmPassErr);
    }

    /**
     * Puts the current field errors into the same bundle that the framework fills with its own
     * saved state.
     */
    @Override public void onSaveInstanceState(Bundle outState) {

        saveFormErrors(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears previous errors, submits the entered passwords to the presenter and hides the keyboard.
     */
    private void changePasswordProcess() {
        clearInputFieldsError();
        changePasswordPresenter.changePasswordProcess(oldPasswordField.getText().toString(), newPasswordField.getText().toString(),
            confirmPasswordField.getText().toString());
        c.i.b.c.c.e.h.CommonUtils.closeKeyBoard(this, confirmButton);
    }

    /**
     * Tapping the outer container is handled like cancel, but without the fade transition that the
     * cancel button applies.
     */
    @Override public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.authentication_container) {
            changePasswordPresenter.clickOnCancel();
        } else if (viewId == R.id.confirm_button) {
            changePasswordProcess();
        } else if (viewId == R.id.cancel_button) {
            changePasswordPresenter.clickOnCancel();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * A field's error is saved only when error display is enabled and the text is non-null, so any
     * other field leaves its key out of the bundle.
     */
    private void saveFormErrors(Bundle outState) {
        if (oldPasswordTip.isErrorEnabled() && oldPasswordTip.getError() != null) {
            outState.putString(ERR_OLD_PASS, oldPasswordTip.getError().toString());
        }
        if (newPasswordTip.isErrorEnabled() && newPasswordTip.getError() != null) {
            outState.putString(ERR_NEW_PASS, newPasswordTip.getError().toString());
        }
        if (confirmPasswordTip.isErrorEnabled() && confirmPasswordTip.getError() != null) {
            outState.putString(ERR_CONFIRM_PASS, confirmPasswordTip.getError().toString());
        }
    }

    /**
     * Null text switches error display off, hiding the error area; any other text is shown as the
     * field's error.
     */
    private void setOrRemoveFormError(TextInputLayout tv, String err) {
        if (err == null) {
            tv.setErrorEnabled(false);
        } else {
            tv.setError(err);
        }
    }

    /**
     * Hands the injected presenter to the base activity under the BasePresenter type.
     */
    @Override public c.i.b.c.c.e.g.BasePresenter getPresenter() {
        return changePasswordPresenter;
    }
}

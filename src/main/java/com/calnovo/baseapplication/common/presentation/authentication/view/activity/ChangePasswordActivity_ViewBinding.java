/*
 * Binds the change-password screen's fields to their views and clears them again. The one-argument
 * constructor searches the window's decor view, and the two-argument one looks up each id in the
 * view it is given. Utils.findRequiredViewAsType fails, naming the quoted field, when a view is
 * absent or of the wrong type. unbind nulls every bound field and the target, so a second call
 * throws IllegalStateException.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.audiencemedia.app316.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // The decor view is the window's root, so every id in the content layout is reachable,
    // provided the layout has already been set.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    target.authenticationContainer = Utils.findRequiredViewAsType(source, R.id.authentication_container, "field 'authenticationContainer'", LinearLayout.class);
    target.oldPasswordTip = Utils.findRequiredViewAsType(source, R.id.old_password_tip, "field 'oldPasswordTip'", TextInputLayout.class);
    target.newPasswordTip = Utils.findRequiredViewAsType(source, R.id.new_password_tip, "field 'newPasswordTip'", TextInputLayout.class);
    target.confirmPasswordTip = Utils.findRequiredViewAsType(source, R.id.confirm_password_tip, "field 'confirmPasswordTip'", TextInputLayout.class);
    target.oldPasswordField = Utils.findRequiredViewAsType(source, R.id.old_password_field, "field 'oldPasswordField'", TextInputEditText.class);
    target.newPasswordField = Utils.findRequiredViewAsType(source, R.id.new_password_field, "field 'newPasswordField'", TextInputEditText.class);
    target.confirmPasswordField = Utils.findRequiredViewAsType(source, R.id.confirm_password_field, "field 'confirmPasswordField'", TextInputEditText.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", TextView.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'confirmButton'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authenticationContainer = null;
    target.oldPasswordTip = null;
    target.newPasswordTip = null;
    target.confirmPasswordTip = null;
    target.oldPasswordField = null;
    target.newPasswordField = null;
    target.confirmPasswordField = null;
    target.cancelButton = null;
    target.confirmButton = null;
  }
}

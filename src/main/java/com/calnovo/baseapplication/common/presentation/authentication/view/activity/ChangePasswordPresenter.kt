/*
 * Presenter for changing the account password. It validates the two new-password fields locally,
 * then calls the SDK off the main path and routes the outcome to the view. On success it closes
 * the activity. On failure it picks a view callback by exception type. No SDK call is made while
 * local validation fails.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import android.app.Activity
import c.i.b.c.c.e.g.BasePresenter
import c.i.b.c.c.e.g.inBackground
import com.calnovo.sdk.CalnovoApiException
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.NoNetworkException
import kotlinx.coroutines.launch
import javax.inject.Inject

class ChangePasswordPresenter @Inject constructor(
  private val view: ChangePasswordView,
  private val activity: Activity
) : BasePresenter() {

  fun changePasswordProcess(oldPassword: String, newPassword: String, confirmPassword: String) {
    // Checks run in order. A mismatch is reported before the format check, so "abc12345" with
    // confirmation "abc12346" yields passwordsMismatch, not a format error.
    when {
      newPassword != confirmPassword -> view.passwordsMismatch()
      !PASSWORD_RULE.matches(newPassword) -> view.incorrectPasswordFormat()
      else -> scope.launch {
        view.showLoading(true)
        val result = inBackground { CalnovoSdk.changePassword(oldPassword, newPassword) }
        // Runs before the result is inspected, so the loader is dismissed on both the success path
        // and every failure path.
        view.hideLoading()
        result.onSuccess {
          view.notifySuccess()
          // Runs after the view has been told about the success, so the notification is issued
          // before the screen closes.
          activity.finish()
        }.onFailure { error ->
          when (error) {
            is CalnovoApiException -> view.onAuthenticationFailed(error.errorCode, error.errorDescription)
            is NoNetworkException -> view.onNetworkError()
            else -> view.onUnexpectedError()
          }
        }
      }
    }
  }

  fun clickOnCancel() = activity.finish()

  companion object {
    // Needs at least one letter, at least one digit and eight or more characters. "abc12345"
    // passes, "abcdefgh" fails for lack of a digit, and "abc123" fails for length.
    private val PASSWORD_RULE = Regex("(?=.*[A-Za-z])(?=.*[0-9]).{8,}")
  }
}

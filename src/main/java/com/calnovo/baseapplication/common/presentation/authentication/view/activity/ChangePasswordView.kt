/*
 * Callbacks the change-password presenter drives: loading state, validation errors, SDK failures
 * and success.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

interface ChangePasswordView {
  fun showLoading(showLoader: Boolean)
  fun hideLoading()
  fun onNetworkError()
  fun onAuthenticationFailed(errorCode: String, errorDescription: String)
  fun onUnexpectedError()
  fun clearInputFieldsError()
  fun passwordsMismatch()
  fun incorrectPasswordFormat()
  fun notifySuccess()
}

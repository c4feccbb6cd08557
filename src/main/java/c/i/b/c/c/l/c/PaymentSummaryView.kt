/*
 * Callbacks that FreePurchasePresenter drives for loading state, the profile, errors and the
 * delete flow. Load failures and delete failures have separate methods.
 */
package c.i.b.c.c.l.c

import c.i.b.c.c.l.a.UserPaymentProfileView

interface PaymentSummaryView {
  fun showLoading(shouldShowError: Boolean)
  fun hideLoading()
  fun onPaymentProfileReceived(userPaymentProfileView: UserPaymentProfileView?)
  fun showPaymentMethodCallToAction()
  fun onNetworkError()
  fun onUnexpectedError()
  fun showAutoRenewableSubscriptionAlert()
  fun showDeleteConfirmationDialog()
  fun onPaymentMethodDeleted()
  fun onDeletePaymentMethodNetworkError()
  fun onDeletePaymentMethodUnexpectedError()
}

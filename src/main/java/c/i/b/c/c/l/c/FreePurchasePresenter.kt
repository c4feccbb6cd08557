/*
 * Drives the payment summary screen. It loads the saved payment profile, checks for auto-renewing
 * subscriptions before a delete, deletes a payment method, and opens the payment form. Each SDK
 * call runs on IO in the presenter scope, and results return to the main thread.
 * NoNetworkException is routed to different view callbacks from other failures.
 */
package c.i.b.c.c.l.c

import android.app.Activity
import android.content.Intent
import c.i.b.c.b.d.j.ResourcesRepository
import c.i.b.c.c.e.g.BasePresenter
import c.i.b.c.c.e.g.inBackground
import c.i.b.c.c.l.a.UserPaymentProfileView
import com.audiencemedia.app316.R
import com.calnovo.analytics.AnalyticsTracker
import com.calnovo.billing.PaymentFormActivity
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.NoNetworkException
import kotlinx.coroutines.launch
import javax.inject.Inject

class FreePurchasePresenter @Inject constructor(
  private val view: PaymentSummaryView,
  private val activity: Activity,
  private val resourcesRepository: ResourcesRepository
) : BasePresenter() {

  fun fetchUserPaymentProfile() {
    scope.launch {
      view.showLoading(true)
      val result = inBackground { CalnovoSdk.getPaymentProfile() }
      // Hidden before the result is examined, so loading ends on both success and failure.
      view.hideLoading()
      result.onSuccess { profile ->
        if (profile == null) {
          view.showPaymentMethodCallToAction()
        } else with(profile) {
          // The view's emailPaypal field is filled from the profile's email.
          view.onPaymentProfileReceived(UserPaymentProfileView(id, provider, firstName, lastName, last4, email,
            address, city, provinceCode, countryCode))
        }
      }.onFailure { if (it is NoNetworkException) view.onNetworkError() else view.onUnexpectedError() }
    }
  }

  fun fetchAutoRenewableSubscriptions() {
    scope.launch {
      inBackground { CalnovoSdk.getAutoRenewableSubscriptions() }.onSuccess {
        // Any auto-renewing subscription leads to an alert instead of the delete confirmation. An
        // empty list goes straight to the confirmation.
        if (it.isNotEmpty()) view.showAutoRenewableSubscriptionAlert() else view.showDeleteConfirmationDialog()
      }.onFailure { if (it is NoNetworkException) view.onNetworkError() else view.onUnexpectedError() }
    }
  }

  fun deletePaymentMethod(id: Long, type: String) {
    scope.launch {
      view.showLoading(false)
      val result = inBackground { CalnovoSdk.deletePaymentProfile(id) }
      view.hideLoading()
      result.onSuccess {
        // Tracked only after a successful delete, with the payment method type as a parameter.
        AnalyticsTracker.trackAction(resourcesRepository.getString(R.string.an_action_delete_payment_method),
          mapOf(resourcesRepository.getString(R.string.an_param_payment_method_type) to type))
        view.onPaymentMethodDeleted()
      }.onFailure {
        // Delete failures have their own callbacks, separate from the load errors.
        if (it is NoNetworkException) view.onDeletePaymentMethodNetworkError()
        else view.onDeletePaymentMethodUnexpectedError()
      }
    }
  }

  fun navigateToUpdatePaymentInfo(actionResId: Int, sourceScreen: String) {
    AnalyticsTracker.trackAction(resourcesRepository.getString(actionResId),
      mapOf(resourcesRepository.getString(R.string.an_param_source_screen) to sourceScreen))
    // The form's result comes back to the activity's onActivityResult with
    // REQUEST_UPDATE_PAYMENT_INFO.
    activity.startActivityForResult(Intent(activity, PaymentFormActivity::class.java), REQUEST_UPDATE_PAYMENT_INFO)
  }

  companion object {
    const val REQUEST_UPDATE_PAYMENT_INFO = 1003
  }
}

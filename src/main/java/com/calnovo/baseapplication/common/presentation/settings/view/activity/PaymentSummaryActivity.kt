/*
 * Shows the user's saved payment method and billing address, and lets them add, edit or delete it.
 * Control goes to FreePurchasePresenter: this activity asks it to load the profile, open the
 * payment form or delete. It answers through the PaymentSummaryView methods, which switch between
 * the progress bar, summary, call-to-action and error views. The stored profile id and type are
 * filled when a profile arrives, cleared on deletion, and read by the delete dialog and retry
 * snackbar. isPaymentUpdated, set from the form's result, becomes this screen's result when the
 * user leaves, and injection in onCreate must come before any presenter use.
 */
package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.calnovo.analytics.AnalyticsTracker
import c.i.b.c.c.e.d.a.DaggerPaymentSummaryComponent
import c.i.b.c.c.e.d.b.PaymentSummaryModule
import c.i.b.c.c.e.g.BasePresenter
import c.i.b.c.c.e.h.EmailUtils
import c.i.b.c.c.l.a.UserPaymentProfileView
import c.i.b.c.c.l.c.FreePurchasePresenter
import c.i.b.c.c.l.c.PaymentSummaryView
import com.calnovo.common.presentation.extensions.SnackbarHelper
import com.calnovo.common.presentation.extensions.hide
import com.calnovo.common.presentation.extensions.show

import com.audiencemedia.app316.R
import com.google.android.material.snackbar.Snackbar
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.common.presentation.view.CalnovoToolbar

import kotlinx.android.synthetic.main.activity_payment_summary.*

import javax.inject.Inject

class PaymentSummaryActivity : BaseActivity(), PaymentSummaryView {
  /**
   * Filled by setupComponent in onCreate; as a lateinit, reading it earlier throws.
   */
  @Inject lateinit var freePurchasePresenter: FreePurchasePresenter
  private lateinit var toolbar: CalnovoToolbar

  /**
   * Turns true once the payment form returns RESULT_OK and never goes back to false here;
   * returnIfPaymentUpdated turns it into the result code.
   */
  private var isPaymentUpdated = false
  private var rootView: View? = null
  private var sourceScreen = ""

  /**
   * The value -1 with an empty type means no profile is held; deletion and its retry send whatever
   * pair is stored at that moment.
   */
  private var userPaymentProfileId = -1L
  private var userPaymentProfileType = ""

  /**
   * Created on first show and then reused; the application name is put into the message's format
   * string.
   */
  private val renewableSubscriptionsDialog: AlertDialog by lazy {
    val message = String.format(
      getString(R.string.payment_summary_auto_renewable_subscription), getString(R.string.application_name))
    AlertDialog.Builder(this).setMessage(message)
      .setPositiveButton(getString(android.R.string.ok)) { dialog, _ -> dialog.dismiss() }.create()
  }

  /**
   * The confirm lambda reads the fields when pressed, so it deletes the profile current at that
   * time, not when the dialog was built.
   */
  private val deletionDialog: AlertDialog by lazy {
    AlertDialog.Builder(this)
      .setMessage(getString(R.string.payment_summary_delete))
      .setPositiveButton(getString(R.string.confirm)) { _, _ ->
        freePurchasePresenter.deletePaymentMethod(userPaymentProfileId, userPaymentProfileType)
      }
      .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
      .create()
  }

  override fun getPresenter(): BasePresenter = freePurchasePresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    rootView = findViewById(android.R.id.content)
    // Injection runs before setContentView, the listeners and the fetch, because all of them reach
    // freePurchasePresenter.
    setupComponent()
    setContentView(R.layout.activity_payment_summary)
    setToolbar()
    setListeners()
    // The profile is requested on every creation, so a recreated activity reloads it.
    freePurchasePresenter.fetchUserPaymentProfile()
    trackScreen()

    // Read after setListeners, but the click lambdas read sourceScreen at click time, so they
    // still get this value.
    if (intent.hasExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN")) {
      sourceScreen = intent.getStringExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN") ?: ""
    }
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // The up arrow sets the result code and returns true, which keeps the superclass from handling
    // it.
    return if (item?.itemId == android.R.id.home) {
      returnIfPaymentUpdated()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  override fun onBackPressed() {
    // The result must be set before super.onBackPressed finishes the activity, or the caller would
    // not receive it.
    returnIfPaymentUpdated()
    super.onBackPressed()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only an OK from the payment form marks the payment as updated and reloads the profile.
    isPaymentUpdated = if (requestCode == FreePurchasePresenter.REQUEST_UPDATE_PAYMENT_INFO &&
      resultCode == Activity.RESULT_OK) {
      freePurchasePresenter.fetchUserPaymentProfile()
      true
    } else {
      // Any other result keeps the old value, so an OK edit followed by a cancelled second edit
      // still reports RESULT_OK.
      isPaymentUpdated
    }
  }

  override fun onNetworkError() = showErrorView()

  override fun onUnexpectedError() = showErrorView()

  override fun showDeleteConfirmationDialog() {
    deletionDialog.show()
  }

  override fun onDeletePaymentMethodNetworkError() = showDeletePaymentSnackbarWithMessage(
    message = getString(R.string.network_error))

  override fun onDeletePaymentMethodUnexpectedError() = showDeletePaymentSnackbarWithMessage(
    message = getString(R.string.unexpected_error))

  override fun onPaymentMethodDeleted() {
    // Back to the no-profile state, with the summary replaced by the prompt to add a method.
    userPaymentProfileId = -1L
    userPaymentProfileType = ""
    payment_summary_root?.hide()
    payment_method_call_to_action_root?.show()
  }

  override fun showAutoRenewableSubscriptionAlert() {
    renewableSubscriptionsDialog.show()
  }

  override fun showLoading(shouldShowError: Boolean) {
    progress_bar?.show()
    payment_method_call_to_action_root?.hide()
    payment_summary_root?.hide()
    error_view?.hide()
  }

  override fun hideLoading() {
    progress_bar?.hide()
    // Shows the summary container; the later profile or call-to-action callback decides what stays
    // visible.
    payment_summary_root?.show()
  }

  override fun onPaymentProfileReceived(userPaymentProfileView: UserPaymentProfileView?) {
    payment_method_call_to_action_root?.hide()
    error_view?.hide()
    // A null profile only hides the call to action and error view, leaving earlier fields and the
    // stored id as they were.
    if (userPaymentProfileView != null) {
      userPaymentProfileId = userPaymentProfileView.id
      // The match ignores case, so "paypal" takes this branch; any other provider, even an empty
      // one, is treated as a credit card.
      if (userPaymentProfileView.provider.equals("PayPal", true)) {
        userPaymentProfileType = getString(R.string.an_value_payment_method_type_paypal)
        setupPaypalFields(userPaymentProfileView)
      } else {
        userPaymentProfileType = getString(R.string.an_value_payment_method_type_creditcard)
        setupCreditCardFields(userPaymentProfileView)
      }
      // The billing address is filled for both kinds of method.
      setupBillingInfoFields(userPaymentProfileView)
    }
  }

  override fun showPaymentMethodCallToAction() {
    progress_bar?.hide()
    payment_summary_root?.hide()
    payment_method_call_to_action_root?.show()
  }

  private fun setupComponent() {
    DaggerPaymentSummaryComponent.builder()
      .applicationComponent(applicationComponent)
      .activityModule(activityModule)
      .paymentSummaryModule(PaymentSummaryModule(this))
      .build().inject(this)
  }

  private fun setToolbar() {
    toolbar = findViewById(R.id.toolbar)
    toolbar.run {
      setNavigationListener(this@PaymentSummaryActivity)
      isHomeButtonEnabled = true
      isBackButtonVisible = true
      setTitle(getString(R.string.payment_info_title))
    }
  }

  private fun setListeners() {
    // Adding and editing open the same form and differ only in the action string passed along with
    // sourceScreen.
    add_payment_button?.setOnClickListener(
      {
        freePurchasePresenter.navigateToUpdatePaymentInfo(
          R.string.an_action_add_payment_method, sourceScreen)
      })

    btn_update?.setOnClickListener {
      freePurchasePresenter.navigateToUpdatePaymentInfo(
        R.string.an_action_edit_payment_method, sourceScreen)
    }

    btn_delete?.setOnClickListener {
      // Delete does not open the dialog itself; it first asks the presenter for auto-renewable
      // subscriptions.
      freePurchasePresenter.fetchAutoRenewableSubscriptions()
    }

    // The retry button in the error view reloads the profile.
    empty_state_view_cta_b?.setOnClickListener {
      freePurchasePresenter.fetchUserPaymentProfile()
    }
  }

  private fun setupBillingInfoFields(userPaymentProfileView: UserPaymentProfileView) {
    tv_address?.text = userPaymentProfileView.address
    tv_city?.text = userPaymentProfileView.city
    tv_state?.text = userPaymentProfileView.provinceCode
    tv_country?.text = userPaymentProfileView.countryCode
  }

  private fun setupCreditCardFields(userPaymentProfileView: UserPaymentProfileView) {
    // Shown again here because the PayPal branch hides it, and these views are reused when the
    // profile changes.
    second_row?.show()
    tv_payment_method?.text = String.format(getString(R.string.payment_summary_credit_card),
      userPaymentProfileView.provider)

    tv_first_row_label?.text = getString(R.string.payment_summary_card_holder)
    val fullName = "${userPaymentProfileView.firstName} ${userPaymentProfileView.lastName}"
    tv_first_row_item.text = fullName

    tv_second_row_label.text = getString(R.string.payment_summary_card_number)
    // "0000" means no card digits are known, so the whole number is masked
    if ("0000" == userPaymentProfileView.last4) {
      tv_second_row_item?.text = getString(R.string.payment_summary_credit_all_card_mask)
    } else {
      // For example, last4 "1234" is put into the mask format so only those digits appear.
      tv_second_row_item?.text = String.format(
        getString(R.string.payment_summary_credit_card_mask),
        userPaymentProfileView.last4
      )
    }
  }

  private fun setupPaypalFields(userPaymentProfileView: UserPaymentProfileView) {
    second_row?.hide()
    tv_payment_method?.text = getString(R.string.payment_info_paypal)

    tv_first_row_label?.text = getString(R.string.payment_summary_email_address)
    // The PayPal email goes through EmailUtils.maskEmail before it is displayed.
    tv_first_row_item?.text = EmailUtils.maskEmail(userPaymentProfileView.emailPaypal)
  }

  private fun showDeletePaymentSnackbarWithMessage(message: String) {
    // Nothing is shown if the content view was not found. The snackbar stays until dismissed, and
    // its retry repeats the deletion with the stored id and type.
    rootView?.let {
      val snackbar = SnackbarHelper.make(
        context = this, message = message,
        length = Snackbar.LENGTH_INDEFINITE,
        maxLines = resources.getInteger(R.integer.snackbar_max_lines))

      snackbar?.setAction(getString(R.string.retry)) {
        freePurchasePresenter.deletePaymentMethod(
          userPaymentProfileId, userPaymentProfileType)
      }
      snackbar?.show()
    }
  }

  private fun returnIfPaymentUpdated() {
    if (isPaymentUpdated) {
      // RESULT_OK only when an update succeeded during this visit, otherwise RESULT_CANCELED.
      setResult(Activity.RESULT_OK)
    } else {
      setResult(Activity.RESULT_CANCELED)
    }
  }

  private fun showErrorView() {
    payment_method_call_to_action_root?.hide()
    payment_summary_root?.hide()
    // Only the error view stays visible; its button leads back to a reload.
    error_view?.show()
  }

  fun trackScreen(vararg params: String) {
    // Logs the screen under two fixed resource strings once per onCreate.
    AnalyticsTracker.trackScreen(getString(R.string.an_more), getString(R.string.an_payment_info))
  }
}

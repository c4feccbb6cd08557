/*
 * Runs PaymentSummaryActivity against the stored payment profile of the signed-in account. It
 * checks the card and PayPal rows, the empty and error states, deletion, and the result returned
 * on back. launch opens it with source screen "account" and waits until the progress bar is no
 * longer visible. updateThroughForm presses update, replays the started PaymentFormActivity and
 * feeds its result back; that form saves and answers RESULT_OK only after
 * PaymentFormActivity.accept. profile builds a PaymentProfile with a card's last four digits or a
 * PayPal email.
 */
package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.audiencemedia.app316.R
import com.calnovo.analytics.backend.AnalyticsBackend
import com.calnovo.baseapplication.idleUntil
import com.calnovo.billing.PaymentFormActivity
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.PaymentProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PaymentSummaryActivityTest {
  /**
   * Signed in per instance; the delete test switches to another account and back, and reader is
   * read again afterwards.
   */
  private val reader = CalnovoSdk.signIn("reader@example.com", "Reader2026")

  private fun launch(): PaymentSummaryActivity {
    val intent = Intent().putExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN", "account")
    return Robolectric.buildActivity(PaymentSummaryActivity::class.java, intent).setup().get()
      .also { idleUntil { !it.shown(R.id.progress_bar) } }
  }

  private fun PaymentSummaryActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
  private fun PaymentSummaryActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

  private fun PaymentSummaryActivity.updateThroughForm(details: PaymentProfile?) {
    findViewById<View>(R.id.btn_update).performClick()
    // The form must be started for result with request code 1003.
    val started = shadowOf(this).nextStartedActivityForResult
    assertEquals(1003, started.requestCode)
    // Given null, no details are queued and the form answers RESULT_CANCELED.
    details?.let { PaymentFormActivity.accept(it) }
    // create() is enough, since the form sets its result and finishes inside onCreate.
    val form = Robolectric.buildActivity(PaymentFormActivity::class.java, started.intent).create().get()
    shadowOf(this).receiveResult(started.intent, shadowOf(form).resultCode, null)
    idleUntil { !shown(R.id.progress_bar) }
  }

  private fun profile(provider: String, last4: String?, email: String?) =
    PaymentProfile(7100, provider, "Sam", "Shore", last4, email, "1 Dock Lane", "Hull", "ERY", "GB")

  @Test fun profiles_fillCardAndPayPalFields() {
    val activity = launch()
    assertEquals("Robin Reader", activity.text(R.id.tv_first_row_item))
    assertEquals(activity.getString(R.string.payment_summary_credit_card_mask, "4242"), activity.text(R.id.tv_second_row_item))
    assertEquals(listOf("12 Quay Street", "Portsmouth", "HAM", "GB"),
      listOf(R.id.tv_address, R.id.tv_city, R.id.tv_state, R.id.tv_country).map { activity.text(it) })

    // Last four "0000" gives the mask with no digits, while "4242" above fills the digits into the
    // mask.
    activity.updateThroughForm(profile("Mastercard", "0000", null))
    assertEquals(activity.getString(R.string.payment_summary_credit_all_card_mask), activity.text(R.id.tv_second_row_item))

    activity.updateThroughForm(profile("paypal", null, "sam.shore@example.org"))
    assertEquals(activity.getString(R.string.payment_info_paypal), activity.text(R.id.tv_payment_method))
    // The email's 9-character local part keeps its first and last character with 7 stars between,
    // and the domain is unchanged.
    assertEquals("s*******e@example.org", activity.text(R.id.tv_first_row_item))
    assertTrue(!activity.shown(R.id.second_row))
    // This form is cancelled, yet back still answers RESULT_OK because the profile was changed
    // earlier in the same activity.
    activity.updateThroughForm(null)
    activity.onBackPressed()
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
  }

  @Test fun noProfile_showsCallToAction_andNetworkErrorRetries() {
    // Without a stored profile the call to action is shown instead of the summary.
    CalnovoSdk.deletePaymentProfile(7001)
    assertTrue(launch().shown(R.id.payment_method_call_to_action_root))

    CalnovoSdk.networkAvailable = false
    val activity = launch()
    assertTrue(activity.shown(R.id.error_view))
    CalnovoSdk.networkAvailable = true
    CalnovoSdk.savePaymentProfile(profile("Visa", "1881", null))
    // The retry call to action reloads once the network is back, now showing the newly saved card
    // ending 1881.
    activity.findViewById<View>(R.id.empty_state_view_cta_b).performClick()
    idleUntil { activity.shown(R.id.payment_summary_root) }
    assertTrue(!activity.shown(R.id.error_view))
    assertEquals(activity.getString(R.string.payment_summary_credit_card_mask, "1881"), activity.text(R.id.tv_second_row_item))
  }

  @Test fun delete_alertsWhileAutoRenewing_elseConfirmsAndDeletes() {
    // While this account's subscription renews automatically, delete only shows an alert and
    // profile 7002 stays.
    CalnovoSdk.signIn("subscriber@example.com", "Harbour2026")
    launch().findViewById<View>(R.id.btn_delete).performClick()
    idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
    val alert = ShadowAlertDialog.getLatestAlertDialog()
    assertTrue(shadowOf(alert).message.contains("renews automatically"))
    alert.dismiss()
    assertEquals(7002L, CalnovoSdk.getPaymentProfile()?.id)

    CalnovoSdk.signIn("reader@example.com", "Reader2026")
    val activity = launch()
    activity.findViewById<View>(R.id.btn_delete).performClick()
    // isShowing is checked because the latest dialog may still be the alert dismissed earlier.
    idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idleUntil { activity.shown(R.id.payment_method_call_to_action_root) }
    assertTrue(activity.shown(R.id.payment_method_call_to_action_root))
    assertNull(reader.paymentProfile)
    assertEquals(AnalyticsBackend.Event("action", "delete_payment_method", mapOf("payment_method_type" to "credit_card")),
      AnalyticsBackend.events.last())
  }

  @Test fun back_givesCanceledWhenTheFormWasCancelled() {
    val unchanged = launch()
    // A cancelled form logs edit_payment_method with its source screen and leaves profile 7001
    // unchanged, so back answers RESULT_CANCELED.
    unchanged.updateThroughForm(null)
    assertEquals(AnalyticsBackend.Event("action", "edit_payment_method", mapOf("source_screen" to "account")),
      AnalyticsBackend.events.last())
    unchanged.onBackPressed()
    assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).resultCode)
    assertEquals(7001L, reader.paymentProfile?.id)
  }
}

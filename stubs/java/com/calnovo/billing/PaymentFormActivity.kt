package com.calnovo.billing

import android.app.Activity
import android.os.Bundle
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.PaymentProfile

/**
 * Stand-in for the payment provider's form, where the user adds or updates payment details. It
 * answers unpaid: RESULT_CANCELED, nothing saved. Only a test's own call to [accept] makes the
 * next form save the details given there to the signed-in account and answer RESULT_OK.
 */
class PaymentFormActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val details = accepted
    accepted = null
    if (details != null) CalnovoSdk.savePaymentProfile(details)
    setResult(if (details != null) RESULT_OK else RESULT_CANCELED)
    finish()
  }

  companion object {
    @Volatile private var accepted: PaymentProfile? = null

    fun accept(details: PaymentProfile) {
      accepted = details
    }
  }
}

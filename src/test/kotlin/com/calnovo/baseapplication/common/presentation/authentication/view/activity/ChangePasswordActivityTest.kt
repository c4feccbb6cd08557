/*
 * Drives the change-password screen through its fields and confirm button against the SDK. The
 * tests cover local validation errors, a refused old password, a network failure retried from the
 * snackbar, and field errors kept across recreation. submit fills the three fields, clicks confirm
 * and drains the main looper before any check.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.idleUntil
import com.calnovo.sdk.CalnovoSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {
  /**
   * Initialised before the controller, so the account is signed in when the activity is created;
   * its password is read to see whether a change reached the SDK.
   */
  private val account = CalnovoSdk.signIn("reader@example.com", "Reader2026")
  private val controller = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup()
  /**
   * A getter, so after recreate it returns the new activity instance.
   */
  private val activity get() = controller.get()

  private fun submit(old: String, new: String, confirm: String) {
    activity.oldPasswordField.setText(old)
    activity.newPasswordField.setText(new)
    activity.confirmPasswordField.setText(confirm)
    activity.confirmButton.performClick()
    shadowOf(Looper.getMainLooper()).idle()
  }

  /**
   * Null while no snackbar is on screen; the snackbar is attached inside the activity's content
   * view, which is why its text can be found here.
   */
  private fun snackbarText() = activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

  @Test fun mismatchAndRuleErrors_showOnConfirmField_andReachNoPlatform() {
    submit("Reader2026", "Harbour2027", "Harbour2028")
    assertEquals(activity.getString(R.string.authentication_password_mismatch), activity.confirmPasswordTip.error)

    // Letters only, digits only, and a six-character mix; each password is passed as the assertion
    // message, so a failure names the input that broke.
    for (weak in listOf("Harbour", "20272027", "Hb2027")) {
      submit("Reader2026", weak, weak)
      assertEquals(weak, activity.getString(R.string.authentication_password_rules_mismatch),
        activity.confirmPasswordTip.error)
    }
    // No dialog and an unchanged password show that these errors stopped the submit before
    // anything reached the SDK.
    assertNull(ShadowDialog.getLatestDialog())
    assertEquals("Reader2026", account.password)
  }

  @Test fun refusedOldPassword_showsMappedError_andNoNetworkRetriesUntilChanged() {
    submit("Wrong2026", "Harbour2027", "Harbour2027")
    idleUntil { snackbarText() != null }
    assertEquals(activity.getString(R.string.invalid_old_password), snackbarText())
    assertEquals("Reader2026", account.password)

    CalnovoSdk.networkAvailable = false
    submit("Reader2026", "Harbour2027", "Harbour2027")
    // Waits for this exact text because the earlier snackbar may still be on screen, which would
    // satisfy a plain non-null check at once.
    idleUntil { snackbarText() == activity.getString(R.string.network_error) }
    assertEquals(activity.getString(R.string.network_error), snackbarText())
    val retry = activity.findViewById<TextView>(R.id.snackbar_action)
    assertEquals(activity.getString(R.string.retry), retry.text.toString())

    CalnovoSdk.networkAvailable = true
    retry.performClick()
    idleUntil { activity.isFinishing }
    // Signing in with the new password and getting the same account back shows that the retry
    // carried the change.
    assertEquals(account, CalnovoSdk.signIn("reader@example.com", "Harbour2027"))
    assertEquals(activity.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast())
  }

  @Test fun fieldErrors_surviveRecreation() {
    submit("Reader2026", "Harbour2027", "Harbour2028")
    val saved = Bundle().also { controller.saveInstanceState(it) }
    assertEquals(activity.getString(R.string.authentication_password_mismatch), saved.getString("err_confirm_pass"))
    // Only fields that hold an error are saved, each under its own key.
    assertTrue(!saved.containsKey("err_old_pass"))

    controller.recreate()
    assertEquals(activity.getString(R.string.authentication_password_mismatch), activity.confirmPasswordTip.error)
    assertNull(activity.oldPasswordTip.error)
  }
}

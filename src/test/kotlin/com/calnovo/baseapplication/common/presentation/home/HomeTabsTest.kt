/*
 * Exercises two screens reached from home. SignInActivity, started with a request code and a
 * featured article, must finish with RESULT_OK after a valid sign-in and return both values in its
 * result intent. The account tab, added once a user is signed in, must start the change-password
 * screen normally and the payment screen for a result.
 */
package com.calnovo.baseapplication.common.presentation.home

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import c.i.b.c.c.c.b.c.SignInActivity
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.ChangePasswordActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PaymentSummaryActivity
import com.calnovo.baseapplication.common.presentation.settings.view.fragment.AccountFragment
import com.calnovo.baseapplication.idleUntil
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
  private val host = Robolectric.setupActivity(AppCompatActivity::class.java)

  @Test fun signInActivity_handsBackWhatItServed() {
    val article = FeaturedArticleInformation(1001, 100, 5002, "Election Night")
    // The request code is checked only for coming back unchanged under the request-code extra.
    SignInActivity.start(host, 1002, article)
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    signIn.findViewById<EditText>(R.id.sign_in_email).setText("reader@example.com")
    signIn.findViewById<EditText>(R.id.sign_in_password).setText("Reader2026")
    signIn.findViewById<Button>(R.id.sign_in_button).performClick()
    idleUntil { signIn.isFinishing }
    val result = shadowOf(signIn).resultIntent
    assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
    assertEquals(1002, result.getIntExtra("EXTRA_SPECIFIC_LOGIN_REQUEST_CODE", 0))
    assertEquals(article, result.getParcelableExtra("EXTRA_FEATURED_ARTICLE_BUNDLE_KEY"))
  }

  @Test fun accountTab_opensChangePasswordAndPaymentInformation() {
    // Signing in first makes the fragment build the signed-in layout when it resumes during
    // commitNow; otherwise only a sign-in button would exist.
    CalnovoSdk.signIn("reader@example.com", "Reader2026")
    val account = AccountFragment().also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }.requireView()
    // Children that are not Buttons are skipped by the safe cast, and the text comparison picks
    // the first Button whose label matches the string resource.
    fun tap(text: Int) = (0 until (account as ViewGroup).childCount).map(account::getChildAt)
      .first { (it as? Button)?.text == host.getString(text) }.performClick()
    tap(R.string.change_password)
    assertEquals(ChangePasswordActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    tap(R.string.payment_info_title)
    // Read as an intent-for-result, matching the fragment's startActivityForResult call for
    // payment information.
    assertEquals(PaymentSummaryActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component?.className)
  }
}

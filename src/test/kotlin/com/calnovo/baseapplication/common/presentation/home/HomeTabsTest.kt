package com.calnovo.baseapplication.common.presentation.home

import android.app.Activity
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import c.i.b.c.c.c.b.c.SignInActivity
import c.i.b.c.c.c.b.c.newInstanceOfSignInFragment
import c.i.b.c.c.h.HomeNavigator
import c.i.b.c.c.k.b.b.SearchFragment
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.ChangePasswordActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryIssuesByTitleActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryIssuesFragment
import com.calnovo.baseapplication.common.presentation.mylibrary.view.s.LibraryFragment
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PaymentSummaryActivity
import com.calnovo.baseapplication.common.presentation.settings.view.fragment.AccountFragment
import com.calnovo.baseapplication.idleUntil
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class NavigatorHost : AppCompatActivity(), HomeNavigator {
  var loginDone = false
  override fun onLoginDone() { loginDone = true }
  override fun openReader(entitlementOrIssueId: Int, articleId: Int, pageIndex: Int?, publicationId: Int?) = Unit
  override fun openStorefront() = Unit
  override fun openLibrary() = Unit
  override fun onSearchFragmentLoaded() = Unit
}

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
  private val host = Robolectric.setupActivity(NavigatorHost::class.java)

  private fun <F : Fragment> show(fragment: F): F = fragment.also {
    host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
  }

  private fun Activity.signIn(password: String) {
    findViewById<EditText>(R.id.sign_in_email).setText("reader@example.com")
    findViewById<EditText>(R.id.sign_in_password).setText(password)
    findViewById<Button>(R.id.sign_in_button).performClick()
  }

  @Test fun signIn_embeddedTellsTheHost_andTheActivityHandsBackWhatItServed() {
    show(newInstanceOfSignInFragment("Sign in", "library", true))
    host.signIn("wrong")
    val error = host.findViewById<TextView>(R.id.sign_in_error)
    idleUntil { error.text.isNotEmpty() }
    assertEquals(host.getString(R.string.invalid_credentials), error.text)
    assertNull(CalnovoSdk.signedInAccount)
    host.signIn("Reader2026")
    idleUntil { host.loginDone }
    assertTrue(host.loginDone)

    val article = FeaturedArticleInformation(1001, 100, 5002, "Election Night")
    SignInActivity.start(host, 1002, article)
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    signIn.signIn("Reader2026")
    idleUntil { signIn.isFinishing }
    val result = shadowOf(signIn).resultIntent
    assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
    assertEquals(1002, result.getIntExtra("EXTRA_SPECIFIC_LOGIN_REQUEST_CODE", 0))
    assertEquals(article, result.getParcelableExtra("EXTRA_FEATURED_ARTICLE_BUNDLE_KEY"))
  }

  @Test fun search_listsTheMatchingIssues_andOpensOne() {
    val list = show(SearchFragment()).apply { performSearch("harbour") }.requireView() as ListView
    idleUntil { list.count > 0 }
    assertEquals(listOf("Harbour Times, Autumn 2026", "Harbour Times, Winter 2026"), (0 until list.count).map { list.getItemAtPosition(it).toString() })
    list.performItemClick(null, 1, 1)
    assertEquals(1003, shadowOf(host).nextStartedActivity.getIntExtra("issue_id", 0))
  }

  @Test fun libraryTab_opensATitleForResult_andDeletesFromTheSheet() {
    CalnovoSdk.signIn("reader@example.com", "Reader2026")
    CalnovoSdk.download(1002)
    idleUntil { CalnovoSdk.getDownloadedSize(1002) > 0 }
    val library = show(LibraryFragment())
    val list = { library.childFragmentManager.findFragmentById(R.id.library_container) as? MyLibraryIssuesFragment }
    idleUntil { list()?.items?.size == 2 }
    list()!!.onItemClicked(1)
    val byTitle = shadowOf(host).nextStartedActivityForResult
    assertEquals(1004, byTitle.requestCode)
    assertEquals(MyLibraryIssuesByTitleActivity::class.java.name, byTitle.intent.component?.className)
    assertEquals(listOf(1000, 1001), byTitle.intent.getParcelableArrayListExtra<MyLibraryIssueView>("GROUPED_ISSUES_EXTRA")!!.map { it.issueId })

    library.requireView().findViewById<TabLayout>(R.id.library_tab_layout).getTabAt(2)!!.select()
    library.onDeleteEntitlementViewClicked(list()!!.items.single().issueView.also { assertEquals(1002, it.issueId) })
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idleUntil { CalnovoSdk.getDownloadedSize(1002) == 0L }
    assertEquals(0L, CalnovoSdk.getDownloadedSize(1002))
    assertEquals(3, CalnovoSdk.signedInAccount!!.bookmarks[1002])
  }

  @Test fun accountTab_opensChangePasswordAndPaymentInformation() {
    CalnovoSdk.signIn("reader@example.com", "Reader2026")
    val account = show(AccountFragment()).requireView()
    fun tap(text: Int) = (0 until (account as ViewGroup).childCount).map(account::getChildAt)
      .first { (it as? Button)?.text == host.getString(text) }.performClick()
    tap(R.string.change_password)
    assertEquals(ChangePasswordActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    tap(R.string.payment_info_title)
    assertEquals(PaymentSummaryActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component?.className)
  }
}

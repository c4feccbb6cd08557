/*
 * Exercises the issue-profile interactor from the app's dependency graph and the
 * IssueProfileActivity screen against the SDK's fixture data. It checks reader launches, the
 * recommendation and table-of-contents switches, purchase analytics, and the read and buy buttons.
 * A reader account is signed in by a property initializer, so each test starts signed in unless it
 * signs out. The interactor(...) helper rebuilds MagazineProfileInteractorImpl from the
 * component's repositories with one collaborator swapped, so a test can turn a switch off through
 * Kotlin delegation without touching the shared graph. profile opens the screen as the app would
 * and waits until its title is filled.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import c.i.b.c.a.r.m.d.CouponDto
import c.i.b.c.a.r.m.d.Price
import c.i.b.c.a.r.m.d.Product
import c.i.b.c.a.r.m.d.Subscription
import c.i.b.c.b.b.MagazineProfileInteractorImpl
import c.i.b.c.b.b.MagazineProfileInteractorImpl.SubscriptionType
import c.i.b.c.b.b.RecommendationsInteractor
import c.i.b.c.b.b.RecommendationsInteractorImpl
import c.i.b.c.b.c.IssueTocInformation
import c.i.b.c.c.g.b.PurchaseMode
import c.i.c.h.a.CoroutineDispatchers
import c.i.d.g.a.ConfigurationRepository
import com.audiencemedia.app316.R
import com.calnovo.analytics.backend.AnalyticsBackend
import com.calnovo.analytics.backend.AnalyticsBackend.Event
import com.calnovo.baseapplication.BaseApplication
import com.calnovo.baseapplication.idleUntil
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.reader.ReaderActivity
import com.calnovo.yusp.Yusp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MagazineProfileTest {
  /**
   * Fails with ClassCastException if the test application is not a BaseApplication.
   */
  private val app = RuntimeEnvironment.getApplication() as BaseApplication
  /**
   * Runs at construction, and JUnit makes a new instance for each test method, so every test signs
   * in again.
   */
  private val account = CalnovoSdk.signIn("reader@example.com", "Reader2026")
  private val component = app.applicationComponent
  private val interactor = component.magazineProfileInteractor()

  /**
   * Only configuration and recommendations vary; every other argument is the graph's own
   * repository, in constructor order.
   */
  private fun interactor(configuration: ConfigurationRepository, recommendations: RecommendationsInteractor) =
    MagazineProfileInteractorImpl(configuration, recommendations, component.calnovoSdkRepository(),
      component.analyticsRepository(), component.resourcesRepository(), component.newsstandsDatabaseRepository(),
      component.newsstandsApiRepository(), CoroutineDispatchers())

  /**
   * Inside run, component is the popped Intent's ComponentName, not the class's component field; a
   * missing start throws NullPointerException there.
   */
  private fun readerOpenedOn(issueId: Int) = shadowOf(app).nextStartedActivity.run {
    assertEquals(ReaderActivity::class.java.name, component?.className)
    assertEquals(issueId, getIntExtra(ReaderActivity.EXTRA_ISSUE_ID, 0))
  }

  @Test fun openReader_opensTheIssueAndLogsItsAccessType() = runBlocking {
    // Issue 1002 of publication 101 must open in the reader and be logged with access_type
    // entitlement.
    interactor.openReader(1002, 101, false)
    readerOpenedOn(1002)
    assertEquals(Event("event", "click_issue_profile_read",
      mapOf("publication_id" to "101", "issue_id" to "1002", "access_type" to "entitlement")), AnalyticsBackend.events.last())
  }

  @Test fun recommendationsAndToc_followTheirSwitches() = runBlocking {
    val configuration = component.configurationRepository()
    val recommendations = RecommendationsInteractorImpl(app)
    // Every call is forwarded to recommendations except getAreRecommendationsEnabled, which
    // answers false.
    val switchedOff = object : RecommendationsInteractor by recommendations {
      override fun getAreRecommendationsEnabled() = false
    }
    // Turned off, the result is null rather than an empty list.
    assertNull(interactor(configuration, switchedOff).getRecommendations(100))
    // Clears earlier events so that only the four views below feed the recommendations.
    Yusp.events.clear()
    listOf(102, 101, 102, 100).forEach { Yusp.send("VIEW", it) }
    // For views of 102, 101, 102 and 100, the recommendations for publication 100 are expected as
    // [102, 101]: 100 itself is absent, and 102, viewed twice, appears once and first.
    assertEquals(listOf(102, 101), interactor.getRecommendations(100)!!.map { it.publicationId })

    val disabled = object : ConfigurationRepository by configuration {
      override fun isNewsstandsDisabled() = true
    }
    // With newsstands disabled the table of contents is null; otherwise it equals a single
    // IssueTocInformation built from issue 1001 and its stories.
    assertNull(interactor(disabled, recommendations).getIssueTocInformationList(100))
    assertEquals(IssueTocInformation(1001, CalnovoSdk.getIssue(1001).stories), interactor.getIssueTocInformationList(100))
  }

  @Test fun trackClickPurchase_logsEachPurchaseModeItsWay() {
    // Cleared so the whole event list can be compared below.
    AnalyticsBackend.events.clear()
    // A single issue without a subscription or banner gives two events: the profile buy click,
    // then the purchase with source_screen and item_type single_issue added.
    interactor.trackClickPurchase(1003, 101, 1, "Harbour Times", null, "", PurchaseMode.SINGLE_ISSUE, null, "home")
    val ids = mapOf("issue_id" to "1003", "publication_id" to "101")
    assertEquals(listOf(Event("event", "click_issue_profile_buy", ids), Event("event", "click_issue_purchase",
      ids + mapOf("source_screen" to "home", "item_type" to "single_issue"))), AnalyticsBackend.events)

    val monthly = Subscription(9000, Product("Ledger monthly", 3, null), listOf(Price("9.99", CouponDto("AUTUMN26"))), "monthly")
    // With a banner id given, banner_campaign_id carries that id.
    interactor.trackClickPurchase(1001, 100, 3, "The Weekly Ledger", monthly, "monthly", PurchaseMode.SUBSCRIPTION, "BANNER7", "home")
    assertEquals(mapOf("issue_id" to "1001", "publication_id" to "100", "item_type" to "subscription",
      "source_screen" to "home", "banner_campaign_id" to "BANNER7"), AnalyticsBackend.events.last().params)

    // Without a banner, banner_campaign_id takes the coupon code of the subscription's first
    // price.
    interactor.trackClickPurchase(1001, 100, 3, "The Weekly Ledger", monthly, "monthly", PurchaseMode.SUBSCRIPTION, null, "home")
    val params = AnalyticsBackend.events.last().params
    assertEquals(listOf("AUTUMN26", "Ledger monthly", "Time", "monthly", "1"), listOf("banner_campaign_id",
      "subscription_name", "subscription_type", "renewal_frequency", "campaign_num_issues").map { params[it] })
    // Each of the three calls logs exactly one click_issue_purchase.
    assertEquals(3, AnalyticsBackend.events.count { it.name == "click_issue_purchase" })
    assertEquals(SubscriptionType.SingleIssue, SubscriptionType.getType(0))

    // A recommended card click sends REC_CLICK for publication 102 to Yusp asynchronously, hence
    // the wait.
    interactor.trackClickIssueProfileCard(102, 1005, 0, "Recommended for you", "issue_profile", null)
    idleUntil { Yusp.events.any { it.type == "REC_CLICK" } }
    assertEquals(102, Yusp.events.last { it.type == "REC_CLICK" }.itemId)
  }

  private fun profile(publicationId: Int, issueId: Int): IssueProfileActivity {
    // A plain caller activity records the intent that IssueProfileActivity.open builds, so the
    // screen starts from the app's own intent.
    val caller = Robolectric.setupActivity(Activity::class.java)
    IssueProfileActivity.open(caller, publicationId, issueId, "home")
    val intent = shadowOf(caller).nextStartedActivity
    val activity = Robolectric.buildActivity(IssueProfileActivity::class.java, intent).setup().get()
    idleUntil { activity.findViewById<TextView>(R.id.issue_title).text.isNotEmpty() }
    return activity
  }

  @Test fun profile_readsOnlyHeldIssues_andBuyEndsUnpaid() {
    // While offline the screen is built and its more-info and category buttons are clicked;
    // nothing is asserted except that this does not throw.
    CalnovoSdk.networkAvailable = false
    profile(100, 1000).run { listOf(R.id.more_info_button, R.id.category_button).forEach { findViewById<View>(it).performClick() } }
    CalnovoSdk.networkAvailable = true
    val held = profile(100, 1000)
    assertEquals(View.VISIBLE, held.findViewById<View>(R.id.read_button).visibility)
    held.findViewById<View>(R.id.read_button).performClick()
    idleUntil { shadowOf(app).peekNextStartedActivity() != null }
    readerOpenedOn(1000)
    // Held issue 1000 is logged with access_type checkout, unlike the entitlement logged for 1002.
    assertEquals("checkout", AnalyticsBackend.events.last().params["access_type"])
    idleUntil { held.findViewById<View>(R.id.toc_section).isShown }
    assertEquals(View.GONE, held.findViewById<View>(R.id.toc_section).visibility)

    CalnovoSdk.signOut()
    // Signed out, issue 1003 is not held, so read and add-to-library stay hidden.
    val notHeld = profile(101, 1003)
    assertEquals(View.GONE, notHeld.findViewById<View>(R.id.read_button).visibility)
    assertEquals(View.GONE, notHeld.findViewById<View>(R.id.add_to_library_button).visibility)
    // Buying ends unpaid because GooglePlayBilling.purchase answers false here; the snackbar
    // reports it and no access is recorded for 1003.
    notHeld.findViewById<View>(R.id.buy_button).performClick()
    val unpaid = app.getString(R.string.issue_profile_purchase_not_completed)
    idleUntil { notHeld.findViewById<TextView>(R.id.snackbar_text)?.text == unpaid }
    assertEquals(unpaid, notHeld.findViewById<TextView>(R.id.snackbar_text).text)
    assertNull(CalnovoSdk.getIssueAccess(1003))
  }
}

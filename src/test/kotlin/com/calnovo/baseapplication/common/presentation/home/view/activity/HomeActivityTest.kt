/*
 * Drives the app's launcher activity under Robolectric through start-up, the bottom-bar tabs,
 * sign-in and the library, a search intent and deep-link extras. Each test checks views, started
 * activities, analytics events and the SDK's state. Every test begins with launch, which resolves
 * the launcher intent from the package manager, builds and sets up the activity, and waits until
 * the home pager adapter reports completion. Views are looked up again through home on each access
 * because a later launch replaces controller. tab clicks a bottom-bar item and waits until the bar
 * reports it as current, so the assertions after it see the switched page.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

import android.app.Activity
import android.app.SearchManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import c.i.b.c.c.k.b.b.SearchFragment
import com.audiencemedia.app316.R
import com.calnovo.analytics.backend.AnalyticsBackend
import com.calnovo.baseapplication.common.presentation.home.view.custom.HomeBottomBar
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryIssuesByTitleActivity
import com.calnovo.baseapplication.idleUntil
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.facebook.FacebookLoginActivity
import com.calnovo.sdk.reader.ReaderActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * HomeActivity as the app starts it; `start` is the README's start command too.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class HomeActivityTest {
  /**
   * The application Robolectric created for this test; it resolves the launcher intent and is the
   * context whose shadow records reader launches.
   */
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Set only by launch, so touching home, bar or view before launch throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var controller: ActivityController<HomeActivity>
  /**
   * A getter rather than a stored value, so after a second launch in the same test (as in the
   * deep-link test) it yields the new activity.
   */
  private val home get() = controller.get()
  private val bar get() = home.findViewById<HomeBottomBar>(R.id.bottom_bar)
  private fun <T : View> view(id: Int) = home.findViewById<T>(id)

  /**
   * extras runs with the launch intent as receiver, so deep-link extras reach the activity on its
   * first start, the way the system would deliver them.
   */
  private fun launch(extras: Intent.() -> Unit = {}) {
    // getLaunchIntentForPackage resolves the manifest's launcher entry; the !! fails the test when
    // the manifest declares none.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
    // The class comes from the resolved component, so the test starts whatever the manifest marks
    // as launcher; the cast is unchecked because of erasure, so a launcher that is not a
    // HomeActivity only fails where the instance is used as one.
    @Suppress("UNCHECKED_CAST")
    controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<HomeActivity>, intent).setup()
    // Waits until HomePagerAdapter reports isCompleted, so later lookups do not run before the
    // pages exist.
    idleUntil { (view<ViewPager>(R.id.viewpager).adapter as HomePagerAdapter).isCompleted }
  }

  /**
   * id serves both as the clicked view's id and as the menu id that currentTabMenuId must reach
   * before the wait ends.
   */
  private fun tab(id: Int) {
    view<View>(id).performClick()
    idleUntil { bar.currentTabMenuId == id }
  }

  /**
   * Shop is the default tab; the test dumps the visible texts and a screenshot, then checks the
   * search tab and that back returns to shop once before finishing.
   */
  @Test fun start() {
    launch()
    assertEquals(R.id.menu_shop, bar.currentTabMenuId)
    idleUntil { view<RecyclerView>(R.id.storefront_list).childCount > 0 }
    val screen = home.window.decorView
    // Walks the view tree depth first and drops any view without a visible rectangle together with
    // its whole subtree; EditText and Button count because they are TextViews.
    fun texts(view: View): List<String> = when {
      !view.getGlobalVisibleRect(Rect()) -> emptyList()
      view is TextView -> listOf(view.text.toString())
      view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
      else -> emptyList()
    }
    // Blank and repeated strings are dropped, and the output only goes to standard output; nothing
    // here is asserted.
    texts(screen).filter(String::isNotBlank).distinct().forEach(::println)
    // NATIVE graphics mode makes draw produce real pixels; at the configured xhdpi (density 2.0)
    // the 411dp-wide screen gives a bitmap about 822 px wide.
    val png = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888).also { screen.draw(Canvas(it)) }
    // The path is relative to the working directory, and FileOutputStream does not create the
    // target folder, so that folder must already exist.
    File("target/app-start.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }

    tab(R.id.menu_search)
    // The search tab is pager page 3, counted from zero.
    assertEquals(3, view<ViewPager>(R.id.viewpager).currentItem)
    assertEquals("Search", view<Toolbar>(R.id.calnovo_toolbar).title)
    assertEquals(AnalyticsBackend.Event("action", "click_search", emptyMap()), AnalyticsBackend.events.last())
    // The first back press from a non-shop tab returns to shop instead of finishing; the second
    // press below finishes.
    home.onBackPressed()
    assertEquals(R.id.menu_shop, bar.currentTabMenuId)
    home.onBackPressed()
    assertTrue(home.isFinishing)
  }

  /**
   * Without an account the read tab shows the sign-in fragment. A wrong password leaves the reader
   * signed out, while the Facebook login fills the library. A grouped row opens the by-title
   * screen for result, and its RESULT_OK reloads the list. The test then archives from the
   * overflow sheet and deletes a download.
   */
  @Test fun libraryTab_signsIn_reloadsOn1004_archivesAndDeletesFromTheSheet() {
    launch()
    tab(R.id.menu_read)
    assertTrue(home.supportFragmentManager.findFragmentByTag("SIGN_IN_TAG")!!.isVisible)
    view<EditText>(R.id.sign_in_email).setText("reader@example.com")
    view<EditText>(R.id.sign_in_password).setText("wrong")
    view<View>(R.id.sign_in_button).performClick()
    val error = view<TextView>(R.id.sign_in_error)
    idleUntil { error.isShown }
    assertEquals(home.getString(R.string.invalid_credentials), error.text)
    assertNull(CalnovoSdk.signedInAccount)

    view<View>(R.id.sign_in_facebook).performClick()
    // The login was started for result; popping it gives the intent that receiveResult needs later
    // to match the request code.
    val login = shadowOf(home).nextStartedActivityForResult
    // Robolectric does not start activities on its own, so the login activity is built here from
    // the recorded intent.
    val facebook = Robolectric.buildActivity(FacebookLoginActivity::class.java, login.intent).setup().get()
    facebook.findViewById<EditText>(android.R.id.edit).setText("reader@example.com")
    facebook.findViewById<View>(android.R.id.button1).performClick()
    // Results are not delivered automatically; receiveResult hands the login activity's result
    // code and data to home's onActivityResult.
    shadowOf(home).receiveResult(login.intent, shadowOf(facebook).resultCode, shadowOf(facebook).resultIntent)
    // A lambda so that each call looks the list up again; it does not exist until the sign-in
    // fragment has been replaced, hence the ?. in the waits.
    val list = { view<RecyclerView>(R.id.my_library_list) }
    // Two rows; the second groups issues 1000 and 1001 of one title, as its extras show below.
    idleUntil { list()?.childCount == 2 }
    assertEquals(null, home.supportFragmentManager.findFragmentByTag("SIGN_IN_TAG"))

    list().getChildAt(1).performClick()
    val byTitle = shadowOf(home).nextStartedActivityForResult
    assertEquals(1004, byTitle.requestCode)
    assertEquals(MyLibraryIssuesByTitleActivity::class.java.name, byTitle.intent.component?.className)
    assertEquals(listOf(1000, 1001), byTitle.intent.getParcelableArrayListExtra<MyLibraryIssueView>("GROUPED_ISSUES_EXTRA")!!.map { it.issueId })
    // Issues 1002 and 1003 are archived directly in the SDK, then RESULT_OK for request 1004 makes
    // home reload, so the 2 rows become 1.
    CalnovoSdk.setArchived(listOf(1002, 1003), true)
    shadowOf(home).receiveResult(byTitle.intent, Activity.RESULT_OK, byTitle.intent)
    idleUntil { list()?.childCount == 1 }
    assertEquals(1, list().childCount)

    list().getChildAt(0).findViewById<View>(R.id.my_library_item_overflow).performClick()
    view<View>(R.id.bottom_sheet_item_archive).performClick()
    // The one row left holds issue 1001; the wait polls the SDK because archiving finishes
    // asynchronously.
    idleUntil { 1001 in CalnovoSdk.signedInAccount!!.archived }
    assertEquals("The Weekly Ledger, November 2026 archived.", view<TextView>(R.id.snackbar_text).text)

    CalnovoSdk.download(1002)
    // The third library tab must show exactly the one downloaded issue before its sheet is opened.
    view<TabLayout>(R.id.library_tab_layout).getTabAt(2)!!.select()
    idleUntil { list()?.childCount == 1 && CalnovoSdk.getDownloadedSize(1002) > 0 }
    list().getChildAt(0).findViewById<View>(R.id.my_library_item_overflow).performClick()
    view<View>(R.id.bottom_sheet_item_delete).performClick()
    // Delete asks for confirmation first; the download is removed only after the positive button.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idleUntil { CalnovoSdk.getDownloadedSize(1002) == 0L }
    assertEquals(0L, CalnovoSdk.getDownloadedSize(1002))
    // Deleting the download keeps the account's bookmark value 3 for issue 1002.
    assertEquals(3, CalnovoSdk.signedInAccount!!.bookmarks[1002])
  }

  @Test fun searchIntent_savesTheQuery_runsItOnTheSearchTab_andOpensAnIssue() {
    launch()
    // newIntent hands ACTION_SEARCH to the running activity through onNewIntent, the same way a
    // search from the system search UI arrives.
    controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbour"))
    // The results list is the root view of the first attached SearchFragment; first throws
    // NoSuchElementException when none is attached.
    val results = home.supportFragmentManager.fragments.first { it is SearchFragment }.view as ListView
    idleUntil { results.count == 2 }
    assertEquals(listOf("Harbour Times, Autumn 2026", "Harbour Times, Winter 2026"), (0 until results.count).map { results.getItemAtPosition(it).toString() })
    // The query goes to the search suggestions provider; the !! fails the test when the provider
    // returns no cursor.
    val saved = app.contentResolver.query(Uri.parse("content://com.audiencemedia.app316.search/suggestions"), null, null, null, null)!!
    // requery runs the cursor's query again and returns true on success, so each poll sees the
    // count anew until the saved query appears.
    idleUntil { saved.requery() && saved.count == 1 }
    assertEquals(1, saved.count)
    // Position 1 is the second result, which must open issue 1003 through the issue_id extra.
    results.performItemClick(null, 1, 1)
    assertEquals(1003, shadowOf(home).nextStartedActivity.getIntExtra("issue_id", 0))
  }

  /**
   * Deep-link extras route the app: a tab id selects that tab, ISSUE_ID with FEATURED_ARTICLE_ID
   * or PAGE_INDEX opens the reader, and publication_id alone opens a dialog. Reader launches are
   * recorded on the application's shadow and the other starts on home's, so each wait polls the
   * shadow the code under test uses.
   */
  @Test fun deepLinks_switchTab_openProfileOrReader_andTheSubscriptionDialog() {
    // Signed in before launch, so the first deep link is handled with an account present.
    CalnovoSdk.signIn("reader@example.com", "Reader2026")
    launch { putExtra("TAB_MENU_ID_EXTRA", R.id.menu_account).putExtra("ISSUE_ID", 1002).putExtra("FEATURED_ARTICLE_ID", 5004) }
    assertEquals(R.id.menu_account, bar.currentTabMenuId)
    idleUntil { shadowOf(app).peekNextStartedActivity() != null }
    assertEquals(5004, shadowOf(app).nextStartedActivity.getIntExtra(ReaderActivity.EXTRA_STORY_ID, 0))
    // A second story link goes to the running activity; for issue 1005 the expected start is an
    // issue_id intent from home rather than a reader story.
    controller.newIntent(Intent().putExtra("ISSUE_ID", 1005).putExtra("FEATURED_ARTICLE_ID", 5008))
    idleUntil { shadowOf(home).peekNextStartedActivity() != null }
    assertEquals(1005, shadowOf(home).nextStartedActivity.getIntExtra("issue_id", 0))

    val profile = Intent().putExtra("ISSUE_ID", 1003).putExtra("publication_id", 101)
    controller.newIntent(profile)
    idleUntil { shadowOf(home).peekNextStartedActivity() != null }
    assertEquals(1003, shadowOf(home).nextStartedActivity.getIntExtra("issue_id", 0))
    // Handling removes ISSUE_ID from the very Intent object passed to newIntent.
    assertFalse(profile.hasExtra("ISSUE_ID"))

    controller.newIntent(Intent().putExtra("ISSUE_ID", 1001).putExtra("publication_id", 100).putExtra("PAGE_INDEX", 5))
    idleUntil { shadowOf(app).peekNextStartedActivity() != null }
    assertEquals(5, shadowOf(app).nextStartedActivity.getIntExtra(ReaderActivity.EXTRA_PAGE, 0))

    // publication_id alone shows a dialog whose list holds two entries.
    controller.newIntent(Intent().putExtra("publication_id", 100))
    idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
    assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().listView.count)

    // A second launch replaces controller; with action_search as the tab extra, one back press
    // finishes the activity at once.
    launch { putExtra("TAB_MENU_ID_EXTRA", R.id.action_search) }
    home.onBackPressed()
    assertTrue(home.isFinishing)
  }
}

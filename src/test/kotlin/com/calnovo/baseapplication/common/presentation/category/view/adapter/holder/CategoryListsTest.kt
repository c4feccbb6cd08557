/*
 * Covers category browsing. A category issue list opened from an intent must list that category's
 * issues, record screen and click analytics, and open the tapped issue's profile. The storefront
 * must show a network error, recover on refresh and open a category. Each started activity is
 * taken from the starting activity's shadow and built by Robolectric as the next screen.
 */
package com.calnovo.baseapplication.common.presentation.category.view.adapter.holder

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.audiencemedia.app316.R
import com.calnovo.analytics.backend.AnalyticsBackend
import com.calnovo.analytics.backend.AnalyticsBackend.Event
import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueProfileActivity
import com.calnovo.baseapplication.common.presentation.storefront.view.fragment.StorefrontFragment
import com.calnovo.baseapplication.idleUntil
import com.calnovo.sdk.CalnovoSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoryListsTest {
  /**
   * Plain AppCompat host that both starts screens and hosts the storefront fragment.
   */
  private val caller = Robolectric.setupActivity(AppCompatActivity::class.java)

  private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity

  @Test fun categoryIssueList_listsTheCategory_andATapTracksAndOpensTheProfile() {
    IssueListActivity.openCategory(caller, 10, "News & Politics")
    // Builds the screen from the intent that openCategory actually started, so the category id and
    // title travel exactly as they do in the app.
    val activity = Robolectric.buildActivity(CategoryIssueListActivity::class.java, nextStarted(caller)).setup().get()
    val list = activity.findViewById<ListView>(R.id.issue_list)
    idleUntil { list.adapter != null }
    // Category 10 yields issues 1000 to 1003, in that order.
    assertEquals(listOf(1000, 1001, 1002, 1003), (0 until list.count).map { (list.getItemAtPosition(it) as c.i.b.c.c.g.a.IssueItem).issueId })
    assertTrue(AnalyticsBackend.events.contains(Event("screen", "shop/category_list", mapOf("category_id" to "10"))))

    // Tapping position 2 selects issue 1002; the event records the zero-based position "2", and
    // the profile intent carries 1002.
    list.performItemClick(null, 2, 2)
    assertEquals(Event("action", "click_category_issue_card",
      mapOf("category_id" to "10", "issue_id" to "1002", "category_clicked_card_position" to "2")), AnalyticsBackend.events.last())
    val profile = nextStarted(activity)
    assertEquals(IssueProfileActivity::class.java.name, profile.component?.className)
    assertEquals(1002, profile.getIntExtra("issue_id", 0))
  }

  @Test fun storefront_listsCategories_opensOne_andRecoversOnRefresh() {
    CalnovoSdk.networkAvailable = false
    val fragment = StorefrontFragment()
    // commitNow runs onViewCreated at once, so the first load starts while the network is off.
    caller.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    val message = fragment.requireView().findViewById<TextView>(R.id.storefront_message)
    idleUntil { message.text.isNotEmpty() }
    assertEquals(caller.getString(R.string.network_error), message.text)

    CalnovoSdk.networkAvailable = true
    // Called directly rather than through the connectivity callback, which also calls refresh.
    fragment.refresh()
    val list = fragment.requireView().findViewById<RecyclerView>(R.id.storefront_list)
    idleUntil { list.adapter != null }
    // Without a measure and layout pass the RecyclerView creates no view holders, so
    // findViewHolderForAdapterPosition would return null.
    list.measure(0, 0)
    list.layout(0, 0, 1000, 1000)
    assertEquals(2, list.adapter!!.itemCount)
    // With two categories in a two-column grid, position 1 is the second cell of the first row.
    val holder = list.findViewHolderForAdapterPosition(1) as CategoryViewHolder
    assertEquals("Home & Garden", holder.tvCategoryTitle.text)
    holder.itemView.performClick()
    val category = nextStarted(caller)
    assertEquals(CategoryIssueListActivity::class.java.name, category.component?.className)
    assertEquals("Home & Garden", category.getStringExtra("title"))
  }
}

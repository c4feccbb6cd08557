/*
 * Opens MyLibraryIssuesByTitleActivity with a grouped list of one title's issues built from SDK
 * fixtures. It drives the rows, the overflow bottom sheet, confirmation dialogs, bulk action mode
 * and download state, then checks MyLibraryActionModeCallback on its own. open builds
 * MyLibraryIssueView items the way the caller puts them into GROUPED_ISSUES_EXTRA and waits until
 * one row per id is bound. item, sheet, snackbar and confirm then read a row, pick a sheet entry,
 * read the snackbar and press the latest dialog's positive button. The signed-in account's
 * archived and checkouts lists are read directly to confirm the SDK's side of each action.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode.Archived
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode.Bookmarks
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode.Downloaded
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode.Magazine
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.custom.MyLibraryActionModeCallback
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryIssuesFragment
import com.calnovo.baseapplication.idleUntil
import com.calnovo.sdk.CalnovoSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyLibraryIssuesByTitleActivityTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Signed in per test instance; the returned account is inspected after actions, so its archived
   * and checkouts reflect them.
   */
  private val account = CalnovoSdk.signIn("reader@example.com", "Reader2026")
  private lateinit var activity: MyLibraryIssuesByTitleActivity
  /**
   * A getter, so it reaches the list of whichever activity the latest open created.
   */
  private val list get() = activity.findViewById<RecyclerView>(R.id.my_library_list)

  /**
   * Rows appear in the order of issueIds.
   */
  private fun open(vararg issueIds: Int) {
    val issues = issueIds.map { id ->
      CalnovoSdk.getIssue(id).let { MyLibraryIssueView(id, it.publicationId, it.name, CalnovoSdk.getPublication(it.publicationId).name) }
    }
    val intent = Intent(app, MyLibraryIssuesByTitleActivity::class.java)
      .putParcelableArrayListExtra("GROUPED_ISSUES_EXTRA", ArrayList(issues)).putExtra("ActionMode", Magazine as Parcelable)
    activity = Robolectric.buildActivity(MyLibraryIssuesByTitleActivity::class.java, intent).setup().get()
    idleUntil { list.childCount == issueIds.size }
  }

  /**
   * position indexes the RecyclerView's attached children, which matches adapter order for these
   * short lists.
   */
  private fun item(position: Int, id: Int) = list.getChildAt(position).findViewById<TextView>(id)
  /**
   * null while no snackbar is on screen.
   */
  private fun snackbar() = activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
  /**
   * Opens the row's overflow bottom sheet, then clicks the entry by id in the activity's
   * hierarchy.
   */
  private fun sheet(position: Int, element: Int) {
    item(position, R.id.my_library_item_overflow).performClick()
    activity.findViewById<View>(element).performClick()
  }
  /**
   * The latest dialog is cast to the appcompat AlertDialog, so a platform dialog would fail with
   * ClassCastException.
   */
  private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

  @Test fun listsTheTitlesIssues_underItsName_andShowsTheEmptyViewWhenNoneIsLeft() {
    open(1000, 1001)
    assertEquals("The Weekly Ledger", activity.findViewById<Toolbar>(R.id.calnovo_toolbar).title)
    assertEquals(listOf("The Weekly Ledger, October 2026", "The Weekly Ledger, November 2026"),
      (0..1).map { item(it, R.id.my_library_item_title).text.toString() })
    // Each pass removes the top row: after the first pass 1 row is left (1 - 0), after the second
    // none (1 - 1), and then the empty view shows.
    repeat(2) {
      sheet(0, R.id.bottom_sheet_item_remove)
      confirm()
      idleUntil { list.childCount == 1 - it }
    }
    assertTrue(activity.findViewById<View>(R.id.my_library_empty).isShown)
  }

  @Test fun archiveFromTheSheet_andBulkDeleteOfTheSelectedDownloads() {
    // 1001 is downloaded first so that the bulk delete has something to remove.
    CalnovoSdk.download(1001)
    idleUntil { CalnovoSdk.getDownloadedSize(1001) > 0 }
    open(1000, 1001)
    sheet(0, R.id.bottom_sheet_item_archive)
    idleUntil { snackbar() != null }
    assertTrue(1000 in account.archived)
    assertEquals("The Weekly Ledger, October 2026 archived.", snackbar())

    // The long press starts selection with row 0 and the click adds row 1, giving "2 selected".
    list.getChildAt(0).performLongClick()
    list.getChildAt(1).performClick()
    assertEquals("2 selected", (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as MyLibraryIssuesFragment).actionMode!!.title)
    // Called directly rather than through the action mode's menu item.
    activity.onBulkDeleteClicked(Magazine)
    // The confirmation uses quantity 1 although two rows are selected, because only 1001 has a
    // download.
    assertEquals(activity.resources.getQuantityString(R.plurals.my_library_entitlements_deletion_confirmation, 1, 1),
      (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text)
    confirm()
    idleUntil { snackbar() == "1 downloads deleted." }
    assertEquals("1 downloads deleted.", snackbar())
    assertEquals(0L, CalnovoSdk.getDownloadedSize(1001))
  }

  @Test fun download_showsProgress_thenSuccessAndSize_butNotForAnExpiredLoan() {
    // For issue 1003 the sheet's download entry is hidden.
    open(1003)
    item(0, R.id.my_library_item_overflow).performClick()
    assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_sheet_item_download).visibility)
    open(1001)
    sheet(0, R.id.bottom_sheet_item_download)
    // The row shows Downloading first, then the snackbar appears, then the row shows the size.
    idleUntil { item(0, R.id.my_library_item_state).text.contains("Downloading") }
    idleUntil { snackbar() != null }
    assertEquals("The Weekly Ledger November 2026 downloaded.", snackbar())
    // The size is formatted with formatShortFileSize, so the row must end with "Downloaded, "
    // followed by that text.
    val size = android.text.format.Formatter.formatShortFileSize(app, CalnovoSdk.getDownloadedSize(1001))
    idleUntil { item(0, R.id.my_library_item_state).text.contains(size) }
    assertTrue(item(0, R.id.my_library_item_state).text.endsWith("Downloaded, $size"))
  }

  /**
   * Removing the only issue finishes with RESULT_OK, which is the cue HomeActivityTest gives home
   * to reload after request 1004.
   */
  @Test fun removingTheOnlyCheckout_leavesWithResultOk() {
    open(1001)
    sheet(0, R.id.bottom_sheet_item_remove)
    confirm()
    idleUntil { activity.isFinishing }
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    assertFalse(account.checkouts.any { it.issueId == 1001 })
  }

  @Test fun actionModeCallback_showsEnablesAndRoutesEachModesItems() {
    // A bare AppCompatActivity hosts the action mode, so the callback is tested without the
    // library screen.
    val host = Robolectric.setupActivity(AppCompatActivity::class.java)
    val calls = mutableListOf<String>()
    val listener = object : MyLibraryActionModeCallback.Listener {
      override fun onBulkDownloadClicked(libraryActionMode: LibraryActionMode) { calls += "download $libraryActionMode" }
      override fun onBulkArchivedClicked(libraryActionMode: LibraryActionMode) { calls += "archive $libraryActionMode" }
      override fun onBulkUnArchivedClicked(libraryActionMode: LibraryActionMode) { calls += "unarchive $libraryActionMode" }
      override fun onBulkDeleteClicked(libraryActionMode: LibraryActionMode) { calls += "delete $libraryActionMode" }
      override fun onDestroyActionMode() { calls += "destroyed" }
    }
    val names = mapOf(R.id.action_download to "download", R.id.action_archive to "archive",
      R.id.action_unarchive to "unarchive", R.id.action_delete to "delete")
    // Expected visible items per mode, listed in the key order of names, because the filter keeps
    // that order.
    mapOf(Magazine to listOf("download", "archive", "delete"), Bookmarks to listOf("delete"),
      Downloaded to listOf("archive", "unarchive", "delete"), Archived to listOf("download", "unarchive", "delete")
    ).forEach { (mode, shown) ->
      val callback = MyLibraryActionModeCallback(host, mode, listener).apply { setDeleteMenuItemEnabled(true) }
      // The !! fails if startActionMode returns null, as it does when the callback refuses to
      // create the mode.
      val actionMode = host.startActionMode(callback)!!
      val items = names.keys.map { actionMode.menu.findItem(it) }.filter(MenuItem::isVisible)
      assertEquals(shown, items.map { names[it.itemId] })
      assertEquals(items.map { it.itemId == R.id.action_delete }, items.map(MenuItem::isEnabled))
      calls.clear()
      items.forEach { assertTrue(callback.onActionItemClicked(actionMode, it)) }
      // An item that is not one of the four is not handled and records no call.
      assertFalse(callback.onActionItemClicked(actionMode, actionMode.menu.add("other")))
      actionMode.finish()
      // Each visible item records "<name> <mode>" through the mode's toString, and finish adds
      // "destroyed" last.
      assertEquals(shown.map { "$it $mode" } + "destroyed", calls)
    }
  }
}

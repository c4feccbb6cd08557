/*
 * List screen for library items. It owns the rows and the selected issue ids that its adapter
 * renders, and reports clicks to an IssuesListener. A long click starts an action mode whose
 * callback wraps the bulk-actions listener. While that mode is active, clicks toggle selection
 * instead of opening issues, and ending the mode clears the selection and notifies the multiselect
 * listener. Download and deletion callbacks find a row by issue id, change its shared
 * MyLibraryIssueView and refresh that row. Empty-state display and pull-to-refresh go to the
 * parent fragment or activity when it is an ActivityIssuesView.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import c.i.b.c.c.h.HomeBottomSheet
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.common.view.ActivityIssuesView
import com.calnovo.baseapplication.common.presentation.listener.MultiselectListener
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryItem
import com.calnovo.baseapplication.common.presentation.mylibrary.view.IssuesListener
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryIssuesByTitleActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.view.custom.MyLibraryActionModeCallback
import com.calnovo.common.presentation.extensions.hide
import com.calnovo.common.presentation.extensions.show
import kotlinx.android.synthetic.main.fragment_my_library_issues.*

private const val ARG_ACTION_MODE = "action_mode"

fun newInstanceOfMyLibraryIssuesFragment(actionMode: LibraryActionMode, publicationId: Int) =
  MyLibraryIssuesFragment().apply {
    // Only the filter mode goes into the arguments; getLibraryActionMode reads it back.
    arguments = Bundle().apply { putParcelable(ARG_ACTION_MODE, actionMode) }
  }

class MyLibraryIssuesFragment : Fragment() {
  internal var items = mutableListOf<MyLibraryItem>()
  /**
   * Holds issue ids, not positions, so selection follows an issue when rows move.
   */
  internal val selected = mutableSetOf<Int>()
  private val adapter = MyLibraryIssuesAdapter(this)
  private var multiselectListener: MultiselectListener? = null
  private var issuesListener: IssuesListener? = null
  private var bulkActionsListener: MyLibraryActionModeCallback.Listener? = null
  private var actionModeCallback: MyLibraryActionModeCallback? = null
  internal var actionMode: ActionMode? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_my_library_issues, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    my_library_list.layoutManager = LinearLayoutManager(context)
    my_library_list.adapter = adapter
    my_library_swipe.setOnRefreshListener {
      // The spinner is cleared at once; the host's reload refreshes the rows itself.
      my_library_swipe.isRefreshing = false
      ((parentFragment ?: activity) as? ActivityIssuesView)?.reloadIssues()
    }
    my_library_empty_shop.setOnClickListener { ((parentFragment ?: activity) as? ActivityIssuesView)?.goBackToShop() }
  }

  /**
   * Throws if the fragment was not created through the factory function.
   */
  fun getLibraryActionMode(): LibraryActionMode = arguments!!.getParcelable(ARG_ACTION_MODE)!!

  fun setDataset(items: List<MyLibraryItem>) {
    // Copies the list so later removals here do not change the caller's list.
    this.items = items.toMutableList()
    refreshList()
  }

  fun show(items: List<MyLibraryItem>, animate: Boolean) = setDataset(items)

  fun refreshList() {
    adapter.notifyDataSetChanged()
    ((parentFragment ?: activity) as? ActivityIssuesView)?.run { if (items.isEmpty()) showEmptyView() else hideEmptyView() }
  }

  private fun updateTitle() {
    // The title is set only when the host activity is MyLibraryIssuesByTitleActivity; otherwise it
    // becomes null.
    actionMode?.title = (activity as? MyLibraryIssuesByTitleActivity)?.getActionModeSelectedItemsTitle(selected.size)
  }

  fun notifyChanges(position: Int, change: MyLibraryIssuesAdapter.ItemChange?) {
    // Out-of-range positions, such as -1 from a failed lookup, are ignored.
    if (position in items.indices) adapter.notifyItemChanged(position, change)
  }

  fun initSwipeToRefresh(enabled: Boolean) {
    my_library_swipe.isEnabled = enabled
  }

  fun showEmptyView(title: String, subtitle: String?, drawableRes: Int, showShopButton: Boolean) {
    my_library_empty_title.text = title
    my_library_empty_subtitle.text = subtitle
    my_library_empty_image.setImageResource(drawableRes)
    if (showShopButton) my_library_empty_shop.show() else my_library_empty_shop.hide()
    my_library_empty.show()
  }

  fun hideEmptyView() {
    // Uses a null check so a call made after the view is gone does nothing.
    my_library_empty?.hide()
  }

  fun setMultiselectListener(listener: MultiselectListener) {
    multiselectListener = listener
  }

  fun setMyLibraryIssuesListener(listener: IssuesListener) {
    issuesListener = listener
  }

  fun setMyLibraryBulkActionsListener(listener: MyLibraryActionModeCallback.Listener) {
    bulkActionsListener = listener
  }

  /**
   * Returns the backing set itself, so callers see later changes.
   */
  fun getSelectedIds(): Set<Int> = selected

  fun onSelectAllOptionChanged(isSelected: Boolean) {
    selected.clear()
    // Selecting all adds every row's issue id; deselecting leaves the set empty.
    if (isSelected) selected += items.map { it.issueId }
    refreshList()
    updateTitle()
  }

  fun setDownloadMenuItemEnabled(enabled: Boolean) = updateMenu { setDownloadMenuItemEnabled(enabled) }

  fun setDeleteMenuItemEnabled(enabled: Boolean) = updateMenu { setDeleteMenuItemEnabled(enabled) }

  fun setArchiveMenuItemEnabled(enabled: Boolean) = updateMenu { setArchiveMenuItemEnabled(enabled) }

  fun setUnarchiveMenuItemEnabled(enabled: Boolean) = updateMenu { setUnarchiveMenuItemEnabled(enabled) }

  /**
   * Does nothing before a long click has created the callback. Otherwise it applies the change and
   * re-applies the callback to the live menu.
   */
  private fun updateMenu(change: MyLibraryActionModeCallback.() -> Unit) {
    val callback = actionModeCallback ?: return
    callback.change()
    actionMode?.menu?.let(callback::onSelectedItemsChanged)
  }

  /**
   * The percent resets to 0 so a new request never shows an old progress value.
   */
  fun onDownloadRequested(issueId: Int) = update(issueId) {
    isDownloading = true
    downloadPercent = 0
  }

  fun onDownloadStart(issueId: Int) = update(issueId) { isDownloading = true }

  fun onPercentUpdated(issueId: Int, percent: Int) = update(issueId) { downloadPercent = percent }

  fun onIssueJustDownloaded(issueId: Int) = update(issueId) {
    isDownloading = false
    isDownloaded = true
  }

  fun onIssueDownloadCompleted(issueId: Int) = update(issueId) {}

  fun onDownloadPaused(issueId: Int) = update(issueId) { isDownloading = false }

  fun updateIssueSize(issueId: Int, size: Long) = update(issueId) { this.size = size }

  fun onDeletionDone(issueId: Int, publicationName: String, issueName: String) = update(issueId) { isDownloaded = false }

  fun onUncheckoutDone(issueId: Int, publicationName: String, issueName: String) {
    items.removeAll { it.issueId == issueId }
    refreshList()
  }

  /**
   * An unknown issue id is ignored, so events for rows not in this tab do nothing.
   */
  private fun update(issueId: Int, change: MyLibraryIssueView.() -> Unit) {
    val position = items.indexOfFirst { it.issueId == issueId }
    if (position < 0) return
    items[position].issueView.change()
    adapter.notifyItemChanged(position)
  }

  internal fun onItemClicked(position: Int) {
    val issue = items.getOrNull(position)?.issueView ?: return
    when {
      actionMode != null -> {
        // remove returns false when the id was not selected, so the same tap adds it: a toggle.
        if (!selected.remove(issue.issueId)) selected += issue.issueId
        adapter.notifyItemChanged(position)
        updateTitle()
        issuesListener?.onIssueSelected(position, issue)
      }
      // Tapping a row that is downloading cancels the download instead of opening the issue.
      issue.isDownloading -> issuesListener?.onCancelDownloadingIssue(issue)
      else -> issuesListener?.onClickIssue(issue)
    }
  }

  internal fun onItemLongClicked(position: Int): Boolean {
    // Without a bulk-actions listener the long click is not consumed.
    val listener = bulkActionsListener ?: return false
    if (actionMode == null) {
      // Delegates every callback to the listener but extends onDestroyActionMode to reset this
      // fragment's mode, selection and list.
      val callback = MyLibraryActionModeCallback(context, getLibraryActionMode(), object : MyLibraryActionModeCallback.Listener by listener {
        override fun onDestroyActionMode() {
          listener.onDestroyActionMode()
          actionMode = null
          selected.clear()
          refreshList()
          multiselectListener?.onMultiselectFinished()
        }
      })
      actionModeCallback = callback
      actionMode = requireActivity().startActionMode(callback)
      multiselectListener?.onMultiselectStarted()
    }
    // The pressed row becomes the first selection, whether the mode is new or already running.
    onItemClicked(position)
    return true
  }

  internal fun onOverflowClicked(position: Int) {
    // Opens the bottom sheet only when the activity is a HomeBottomSheet.
    items.getOrNull(position)?.let { (activity as? HomeBottomSheet)?.setupBottomSheetElements(it.issueView) }
  }
}

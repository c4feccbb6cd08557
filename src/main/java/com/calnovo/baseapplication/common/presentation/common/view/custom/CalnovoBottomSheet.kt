/*
 * Issue action sheet and its controller. CalnovoBottomSheet inflates four action elements and, on
 * setup, shows each one according to the issue's state and wires it to the listeners.
 * BottomSheetManager drives visibility through the Material BottomSheetBehavior attached to that
 * view. A typical sequence is initializeBottomSheet, then setupBottomSheet with an issue, then
 * showBottomSheet, and finally hideBottomSheet.
 */
package com.calnovo.baseapplication.common.presentation.common.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class CalnovoBottomSheet(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
  init {
    orientation = VERTICAL
    View.inflate(context, R.layout.view_calnovo_bottom_sheet, this)
  }

  fun setup(
    clickListener: CalnovoBottomSheetElement.OnBottomSheetElementClickListener,
    enabledListener: CalnovoBottomSheetElement.OnBottomSheetElementEnabledListener,
    issueView: MyLibraryIssueView
  ) {
    // Archive is always shown. Remove is shown only for checkouts, download only when the issue is
    // downloadable, and delete only once it is downloaded. Hidden elements are still bound, so
    // their listeners refer to the current issue too.
    mapOf(R.id.bottom_sheet_item_archive to true, R.id.bottom_sheet_item_remove to issueView.isCheckout,
      R.id.bottom_sheet_item_download to issueView.isDownloadable, R.id.bottom_sheet_item_delete to issueView.isDownloaded
    ).forEach { (id, shown) ->
      findViewById<CalnovoBottomSheetElement>(id).apply {
        visibility = if (shown) VISIBLE else GONE
        bind(issueView, clickListener, enabledListener)
      }
    }
    // The archive element's checked state mirrors the issue, so toggling it reports the opposite
    // of isArchived.
    findViewById<CalnovoBottomSheetElement>(R.id.bottom_sheet_item_archive).isChecked = issueView.isArchived
  }
}

class BottomSheetManager(activity: android.app.Activity, private val bottomSheet: CalnovoBottomSheet) {
  /**
   * Looked up lazily, so the sheet's layout params need to carry a BottomSheetBehavior only by the
   * first call. BottomSheetBehavior.from throws if they don't.
   */
  private val behavior by lazy { BottomSheetBehavior.from(bottomSheet) }

  /**
   * True for every state other than hidden, including collapsed, dragging and settling.
   */
  fun isBottomSheetShowing() = behavior.state != BottomSheetBehavior.STATE_HIDDEN

  fun initializeBottomSheet() {
    behavior.state = BottomSheetBehavior.STATE_HIDDEN
  }

  fun setupBottomSheet(
    clickListener: CalnovoBottomSheetElement.OnBottomSheetElementClickListener,
    enabledListener: CalnovoBottomSheetElement.OnBottomSheetElementEnabledListener,
    issueView: MyLibraryIssueView
  ) = bottomSheet.setup(clickListener, enabledListener, issueView)

  fun showBottomSheet() {
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
  }

  fun hideBottomSheet() {
    behavior.state = BottomSheetBehavior.STATE_HIDDEN
  }
}

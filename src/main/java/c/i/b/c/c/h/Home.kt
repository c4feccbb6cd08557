package c.i.b.c.c.h

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView

// What the home screen offers the tabs it hosts.

interface HomeBars {
    fun getCoordinatorLayout(): CoordinatorLayout
    fun hideBars()
    fun showBars()
}

/**
 * A host with the library's bottom sheet, which an issue's overflow opens.
 */
interface HomeBottomSheet {
    fun setupBottomSheetElements(issueView: MyLibraryIssueView)
    fun hideBottomSheet()
}

interface HomeNavigator {
    fun openReader(entitlementOrIssueId: Int, articleId: Int, pageIndex: Int?, publicationId: Int?)
    fun openStorefront()
    fun openLibrary()
    fun onLoginDone()
    fun onSearchFragmentLoaded()
}

interface HomeProgress {
    fun showBlockingProgress()
    fun hideBlockingProgress()
}

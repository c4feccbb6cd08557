/*
 * Capabilities a home activity offers its fragments. Callers such as SignInFragment and
 * SearchFragment cast their activity with as? and skip the call when it doesn't implement the
 * interface.
 */
package c.i.b.c.c.h

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView

interface HomeBars {
  fun getCoordinatorLayout(): CoordinatorLayout
  fun hideBars()
  fun showBars()
}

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

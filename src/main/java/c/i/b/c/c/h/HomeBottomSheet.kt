package c.i.b.c.c.h

import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView

/**
 * A host with the library's bottom sheet, which an issue's overflow opens.
 */
interface HomeBottomSheet {
    fun setupBottomSheetElements(issueView: MyLibraryIssueView)
    fun hideBottomSheet()
}

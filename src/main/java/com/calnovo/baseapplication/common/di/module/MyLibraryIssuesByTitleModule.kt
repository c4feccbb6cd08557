/*
 * Dagger module that binds ActivityIssuesView to the given MyLibraryIssuesByTitleView, so injected
 * presenters talk to that screen through the shared issues contract.
 */
package com.calnovo.baseapplication.common.di.module

import com.calnovo.baseapplication.common.presentation.common.view.ActivityIssuesView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssuesByTitleView
import dagger.Module
import dagger.Provides

@Module
class MyLibraryIssuesByTitleModule(private val view: MyLibraryIssuesByTitleView) {
  @Provides fun view(): ActivityIssuesView = view
}

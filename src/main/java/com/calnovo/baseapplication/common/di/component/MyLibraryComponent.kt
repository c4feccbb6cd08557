/*
 * Dagger component that injects MyLibraryIssuesByTitleActivity, combining the application
 * component's bindings with the activity and the by-title view, which is exposed as
 * ActivityIssuesView.
 */
package com.calnovo.baseapplication.common.di.component

import com.calnovo.baseapplication.common.di.module.ActivityModule
import com.calnovo.baseapplication.common.di.module.MyLibraryIssuesByTitleModule
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryIssuesByTitleActivity
import dagger.Component

@Component(dependencies = [ApplicationComponent::class], modules = [ActivityModule::class, MyLibraryIssuesByTitleModule::class])
interface MyLibraryComponent {
  fun inject(activity: MyLibraryIssuesByTitleActivity)
}

/*
 * Dagger component that injects CategoryIssueListActivity, using ApplicationComponent's bindings
 * plus the IssueListView from IssueListModule.
 */
package c.i.b.c.c.e.d.a

import c.i.b.c.c.e.d.b.IssueListModule
import com.calnovo.baseapplication.common.di.component.ApplicationComponent
import com.calnovo.baseapplication.common.di.module.ActivityModule
import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity
import dagger.Component

@Component(dependencies = [ApplicationComponent::class], modules = [ActivityModule::class, IssueListModule::class])
interface IssueListComponent {
  fun inject(activity: CategoryIssueListActivity)
}

/*
 * Dagger component that injects IssueProfileActivity, using ApplicationComponent's bindings plus
 * the IssueProfileView from IssueProfileModule.
 */
package c.i.b.c.c.e.d.a

import c.i.b.c.c.e.d.b.IssueProfileModule
import com.calnovo.baseapplication.common.di.component.ApplicationComponent
import com.calnovo.baseapplication.common.di.module.ActivityModule
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueProfileActivity
import dagger.Component

@Component(dependencies = [ApplicationComponent::class], modules = [ActivityModule::class, IssueProfileModule::class])
interface IssueProfileComponent {
  fun inject(activity: IssueProfileActivity)
}

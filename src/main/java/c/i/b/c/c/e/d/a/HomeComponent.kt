/*
 * Dagger component that injects HomeActivity, using ApplicationComponent's bindings plus the
 * HomeView from HomeModule.
 */
package c.i.b.c.c.e.d.a

import c.i.b.c.c.e.d.b.HomeModule
import com.calnovo.baseapplication.common.di.component.ApplicationComponent
import com.calnovo.baseapplication.common.di.module.ActivityModule
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import dagger.Component

@Component(dependencies = [ApplicationComponent::class], modules = [ActivityModule::class, HomeModule::class])
interface HomeComponent {
  fun inject(activity: HomeActivity)
}

/*
 * Dagger component that injects ChangePasswordActivity. It takes app-wide bindings from
 * ApplicationComponent and the screen's view from ChangePasswordModule.
 */
package c.i.b.c.c.e.d.a

import c.i.b.c.c.e.d.b.ChangePasswordModule
import com.calnovo.baseapplication.common.di.component.ApplicationComponent
import com.calnovo.baseapplication.common.di.module.ActivityModule
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.ChangePasswordActivity
import dagger.Component

@Component(dependencies = [ApplicationComponent::class], modules = [ActivityModule::class, ChangePasswordModule::class])
interface ChangePasswordComponent {
  fun inject(activity: ChangePasswordActivity)
}

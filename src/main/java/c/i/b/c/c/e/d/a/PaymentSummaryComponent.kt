/*
 * Dagger component that injects PaymentSummaryActivity. It combines ApplicationComponent's
 * bindings with the PaymentSummaryView that FreePurchasePresenter needs, supplied by
 * PaymentSummaryModule.
 */
package c.i.b.c.c.e.d.a

import c.i.b.c.c.e.d.b.PaymentSummaryModule
import com.calnovo.baseapplication.common.di.component.ApplicationComponent
import com.calnovo.baseapplication.common.di.module.ActivityModule
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PaymentSummaryActivity
import dagger.Component

@Component(dependencies = [ApplicationComponent::class], modules = [ActivityModule::class, PaymentSummaryModule::class])
interface PaymentSummaryComponent {
  fun inject(activity: PaymentSummaryActivity)
}

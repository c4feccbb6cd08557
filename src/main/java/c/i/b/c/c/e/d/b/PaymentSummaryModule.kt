/*
 * Gives Dagger the PaymentSummaryView that FreePurchasePresenter injects.
 */
package c.i.b.c.c.e.d.b

import c.i.b.c.c.l.c.PaymentSummaryView
import dagger.Module
import dagger.Provides

@Module
class PaymentSummaryModule(private val view: PaymentSummaryView) {
  @Provides fun view(): PaymentSummaryView = view
}

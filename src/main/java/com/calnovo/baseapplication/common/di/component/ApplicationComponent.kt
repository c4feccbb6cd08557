/*
 * App-wide Dagger component built from ApplicationModule. Dependent components such as
 * HomeComponent or PaymentSummaryComponent can inject only what these provision methods expose. A
 * binding added to the module alone does not reach those screens until it is declared here.
 */
package com.calnovo.baseapplication.common.di.component

import c.i.a.b.b.AnalyticsRepository
import c.i.b.c.b.b.MagazineProfileInteractor
import c.i.b.c.b.d.c.NewsstandsDatabaseRepository
import c.i.b.c.b.d.j.ResourcesRepository
import c.i.b.c.b.d.k.CalnovoSdkRepository
import c.i.b.c.b.d.l.RecentSearchRepository
import c.i.b.c.b.d.q.NewsstandsApiRepository
import c.i.d.g.a.ConfigurationRepository
import com.calnovo.baseapplication.common.di.module.ApplicationModule
import dagger.Component

@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
  fun recentSearchRepository(): RecentSearchRepository
  fun resourcesRepository(): ResourcesRepository
  fun analyticsRepository(): AnalyticsRepository
  fun configurationRepository(): ConfigurationRepository
  fun calnovoSdkRepository(): CalnovoSdkRepository
  fun newsstandsDatabaseRepository(): NewsstandsDatabaseRepository
  fun newsstandsApiRepository(): NewsstandsApiRepository
  fun magazineProfileInteractor(): MagazineProfileInteractor
}

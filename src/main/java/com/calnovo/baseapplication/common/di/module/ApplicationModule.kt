/*
 * Application-wide Dagger bindings for context, repositories and interactors, each built from the
 * Application given to the constructor. None of the providers is scoped, so Dagger calls them
 * again for every injection and each consumer gets a fresh instance. The one exception is the
 * database repository, which the module keeps itself. Because the providers take each other's
 * types as parameters, Dagger builds the whole chain for a request. For example, asking for
 * MagazineProfileInteractor builds new configuration, recommendations, SDK, analytics, resources
 * and API objects, and reuses the single database object.
 */
package com.calnovo.baseapplication.common.di.module

import android.app.Application
import android.content.Context
import c.i.a.b.b.AnalyticsRepository
import c.i.a.b.b.AnalyticsRepositoryImpl
import c.i.b.c.b.b.MagazineProfileInteractor
import c.i.b.c.b.b.MagazineProfileInteractorImpl
import c.i.b.c.b.b.RecommendationsInteractor
import c.i.b.c.b.b.RecommendationsInteractorImpl
import c.i.b.c.b.d.c.NewsstandsDatabaseRepository
import c.i.b.c.b.d.c.NewsstandsDatabaseRepositoryImpl
import c.i.b.c.b.d.j.ResourcesRepository
import c.i.b.c.b.d.j.ResourcesRepositoryImpl
import c.i.b.c.b.d.k.CalnovoSdkRepository
import c.i.b.c.b.d.k.CalnovoSdkRepositoryImpl
import c.i.b.c.b.d.l.RecentSearchRepository
import c.i.b.c.b.d.q.NewsstandsApiRepository
import c.i.b.c.b.d.q.NewsstandsApiRepositoryImpl
import c.i.c.h.a.CoroutineDispatchers
import c.i.d.g.a.ConfigurationRepository
import c.i.d.g.a.ConfigurationRepositoryImpl
import com.calnovo.baseapplication.common.data.search.RecentSearchHelper
import dagger.Module
import dagger.Provides

@Module
class ApplicationModule(private val application: Application) {
  /**
   * Built on first use and then kept, so every injection made through this module instance shares
   * one database repository object.
   */
  private val newsstandsDatabase by lazy { NewsstandsDatabaseRepositoryImpl(application) }

  @Provides fun context(): Context = application

  @Provides fun recentSearchRepository(context: Context): RecentSearchRepository = RecentSearchHelper(context)

  @Provides fun resourcesRepository(context: Context): ResourcesRepository = ResourcesRepositoryImpl(context)

  /**
   * Receives its own ResourcesRepository from the provider above, which is a new instance and not
   * one shared with other consumers.
   */
  @Provides fun analyticsRepository(resourcesRepository: ResourcesRepository): AnalyticsRepository =
    AnalyticsRepositoryImpl(resourcesRepository)

  @Provides fun configurationRepository(context: Context): ConfigurationRepository = ConfigurationRepositoryImpl(context)

  @Provides fun recommendationsInteractor(context: Context): RecommendationsInteractor = RecommendationsInteractorImpl(context)

  @Provides fun calnovoSdkRepository(context: Context): CalnovoSdkRepository = CalnovoSdkRepositoryImpl(context)

  /**
   * Hands back the lazily kept instance instead of constructing a new one, unlike every other
   * provider here.
   */
  @Provides fun newsstandsDatabaseRepository(): NewsstandsDatabaseRepository = newsstandsDatabase

  @Provides fun newsstandsApiRepository(): NewsstandsApiRepository = NewsstandsApiRepositoryImpl()

  /**
   * All eight inputs come from the graph, and a fresh implementation is created on each request.
   * Because only the database repository is shared, two interactors built here hold different
   * configuration, SDK and API objects.
   */
  @Provides fun magazineProfileInteractor(
    configurationRepository: ConfigurationRepository,
    recommendationsInteractor: RecommendationsInteractor,
    calnovoSdkRepository: CalnovoSdkRepository,
    analyticsRepository: AnalyticsRepository,
    resourcesRepository: ResourcesRepository,
    newsstandsDatabaseRepository: NewsstandsDatabaseRepository,
    newsstandsApiRepository: NewsstandsApiRepository,
    coroutineDispatchers: CoroutineDispatchers
  ): MagazineProfileInteractor = MagazineProfileInteractorImpl(configurationRepository, recommendationsInteractor,
    calnovoSdkRepository, analyticsRepository, resourcesRepository, newsstandsDatabaseRepository,
    newsstandsApiRepository, coroutineDispatchers)
}

package com.calnovo.baseapplication.common.di.module

import android.app.Application
import android.content.Context
import c.i.a.b.b.AnalyticsRepository
import c.i.a.b.b.AnalyticsRepositoryImpl
import c.i.b.c.b.d.j.ResourcesRepository
import c.i.b.c.b.d.j.ResourcesRepositoryImpl
import c.i.b.c.b.d.l.RecentSearchRepository
import c.i.d.g.a.ConfigurationRepository
import c.i.d.g.a.ConfigurationRepositoryImpl
import com.calnovo.baseapplication.common.data.search.RecentSearchHelper
import dagger.Module
import dagger.Provides

@Module
class ApplicationModule(private val application: Application) {
    @Provides fun context(): Context = application

    @Provides fun recentSearchRepository(context: Context): RecentSearchRepository = RecentSearchHelper(context)

    @Provides fun resourcesRepository(context: Context): ResourcesRepository = ResourcesRepositoryImpl(context)

    @Provides fun analyticsRepository(resourcesRepository: ResourcesRepository): AnalyticsRepository =
        AnalyticsRepositoryImpl(resourcesRepository)

    @Provides fun configurationRepository(context: Context): ConfigurationRepository = ConfigurationRepositoryImpl(context)
}

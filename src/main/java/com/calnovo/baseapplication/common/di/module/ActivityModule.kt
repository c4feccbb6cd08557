/*
 * Dagger module that hands the supplied Activity to any consumer asking for Activity in the same
 * component.
 */
package com.calnovo.baseapplication.common.di.module

import android.app.Activity
import dagger.Module
import dagger.Provides

@Module
class ActivityModule(private val activity: Activity) {
  @Provides fun activity(): Activity = activity
}

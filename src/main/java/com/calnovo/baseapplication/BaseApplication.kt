/*
 * Initialises CalnovoSdk before building the app-wide Dagger component, so objects made through
 * the component can already use the SDK. applicationComponent is assigned once in onCreate, and
 * reading it earlier throws UninitializedPropertyAccessException.
 */
package com.calnovo.baseapplication

import android.app.Application
import com.calnovo.baseapplication.common.di.component.ApplicationComponent
import com.calnovo.baseapplication.common.di.component.DaggerApplicationComponent
import com.calnovo.baseapplication.common.di.module.ApplicationModule
import com.calnovo.sdk.CalnovoSdk

class BaseApplication : Application() {
  lateinit var applicationComponent: ApplicationComponent
    private set

  override fun onCreate() {
    super.onCreate()
    CalnovoSdk.init(this)
    applicationComponent = DaggerApplicationComponent.builder()
      .applicationModule(ApplicationModule(this))
      .build()
  }
}

/*
 * Base for activities that use presenters. It exposes the application's Dagger component and a
 * fresh ActivityModule for building per-screen components, and destroys the presenter when the
 * activity is destroyed.
 */
package com.calnovo.baseapplication.common.presentation.common.view.activity

import androidx.appcompat.app.AppCompatActivity
import c.i.b.c.c.e.g.BasePresenter
import com.calnovo.baseapplication.BaseApplication
import com.calnovo.baseapplication.common.di.component.ApplicationComponent
import com.calnovo.baseapplication.common.di.module.ActivityModule

abstract class BaseActivity : AppCompatActivity() {
  val applicationComponent: ApplicationComponent
    get() = (application as BaseApplication).applicationComponent

  val activityModule: ActivityModule
    get() = ActivityModule(this)

  open fun getPresenter(): BasePresenter? = null

  override fun onDestroy() {
    // Runs before super.onDestroy. A subclass that returns null here skips presenter cleanup.
    getPresenter()?.destroy()
    super.onDestroy()
  }
}

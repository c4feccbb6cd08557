/*
 * Home screen contract: navigation plus an error message and a reload of every tab.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

import c.i.b.c.c.h.HomeNavigator

interface HomeView : HomeNavigator {
  fun showUnexpectedError()
  fun reloadAllTabs()
}

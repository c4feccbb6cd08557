/*
 * Bottom navigation for home. It relabels the Explore item at construction and exposes the tab
 * ids, the current selection and selection by menu id.
 */
package com.calnovo.baseapplication.common.presentation.home.view.custom

import android.content.Context
import android.util.AttributeSet
import com.audiencemedia.app316.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The home tabs; Explore is Latest news when latest news is included.
 */
class HomeBottomBar(context: Context, attrs: AttributeSet?) : BottomNavigationView(context, attrs) {
  init {
    if (resources.getBoolean(R.bool.latest_news_included)) menu.findItem(R.id.menu_explore).setTitle(R.string.bottom_bar_latest_news)
  }

  /**
   * Lists every menu item in menu order, hidden ones included.
   */
  val tabIds get() = (0 until menu.size()).map { menu.getItem(it).itemId }

  val currentTabMenuId get() = selectedItemId

  /**
   * False both for ids missing from the menu and for hidden items.
   */
  fun actionIsShownInBottomBar(id: Int) = menu.findItem(id)?.isVisible == true

  fun selectTabByMenuId(id: Int) {
    selectedItemId = id
  }
}

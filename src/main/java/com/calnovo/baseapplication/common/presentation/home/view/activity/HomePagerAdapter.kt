/*
 * FragmentPagerAdapter for the home tabs, driven by an ordered list of keys. instantiateItem
 * records each fragment the base class returns, whether new or reused from the FragmentManager,
 * under its key. restore fills the same map from fragments the manager already holds after a
 * recreation. Once every key has a fragment, finishUpdate sends one dataset change. HomePresenter
 * waits for that change before opening the reader.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import c.i.b.c.c.k.b.b.SearchFragment
import com.calnovo.baseapplication.common.presentation.explore.view.fragment.ExploreFragment
import com.calnovo.baseapplication.common.presentation.explore.view.fragment.newInstanceOfExploreFragment
import com.calnovo.baseapplication.common.presentation.mylibrary.view.s.LibraryFragment
import com.calnovo.baseapplication.common.presentation.settings.view.fragment.AccountFragment
import com.calnovo.baseapplication.common.presentation.storefront.view.fragment.StorefrontFragment

/**
 * A page per tab; each tab's fragment is made once, and found again after a recreation.
 */
class HomePagerAdapter(private val manager: FragmentManager, private val keys: List<FragmentKey>) :
  FragmentPagerAdapter(manager) {

  /**
   * Each key creates its own fragment and names that fragment's class. restore uses the class to
   * match existing fragments back to keys.
   */
  sealed class FragmentKey(val type: Class<out Fragment>) {
    abstract fun create(): Fragment

    object Search : FragmentKey(SearchFragment::class.java) {
      override fun create() = SearchFragment()
    }

    object Shop : FragmentKey(StorefrontFragment::class.java) {
      override fun create() = StorefrontFragment()
    }

    object Account : FragmentKey(AccountFragment::class.java) {
      override fun create() = AccountFragment()
    }

    /**
     * A data class, so two Explore keys with the same flag are equal and share one map entry.
     */
    data class Explore(val latestNewsIncluded: Boolean) : FragmentKey(ExploreFragment::class.java) {
      override fun create() = newInstanceOfExploreFragment(latestNewsIncluded)
    }

    object Read : FragmentKey(LibraryFragment::class.java) {
      override fun create() = LibraryFragment()
    }
  }

  /**
   * Fragments keyed by tab. A key has an entry only after its page has been instantiated or
   * restored.
   */
  private val fragments = mutableMapOf<FragmentKey, Fragment>()
  /**
   * Guards the one-time notification in finishUpdate.
   */
  private var completed = false

  val isCompleted get() = fragments.size == keys.size

  override fun getCount() = keys.size

  /**
   * Called by the base class only when the manager has no fragment for this position, so each key
   * creates its fragment at most once per manager.
   */
  override fun getItem(position: Int) = keys[position].create()

  /**
   * Records whatever the base class returns, including a fragment reused after recreation.
   * getFragment therefore sees the live instance.
   */
  override fun instantiateItem(container: ViewGroup, position: Int): Any =
    super.instantiateItem(container, position).also { fragments[keys[position]] = it as Fragment }

  override fun finishUpdate(container: ViewGroup) {
    super.finishUpdate(container)
    // Fires the first time all tabs exist and never again. An observer registered before that
    // point receives exactly one onChanged from here.
    if (isCompleted && !completed) {
      completed = true
      notifyDataSetChanged()
    }
  }

  fun restore() = manager.fragments.forEach { fragment ->
    keys.find { it.type == fragment.javaClass }?.let { fragments.getOrPut(it) { fragment } }
  }

  fun getFragment(key: FragmentKey) = fragments[key]

  /**
   * Null when the position is out of range or the tab's fragment hasn't been made yet.
   */
  fun getFragment(position: Int) = keys.getOrNull(position)?.let(fragments::get)

  /**
   * Returns null rather than -1 when the key is not in this pager.
   */
  fun getPosition(key: FragmentKey) = keys.indexOf(key).takeIf { it >= 0 }
}

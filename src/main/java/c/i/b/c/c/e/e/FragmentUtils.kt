/*
 * Wraps single fragment transactions that commit with commitAllowingStateLoss, so they still run
 * after state is saved but can be lost on restore. show and remove ignore a null fragment, and
 * hide ignores an unknown tag.
 */
package c.i.b.c.c.e.e

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {
  /**
   * When a back-stack entry is wanted, it gets the same name as the tag.
   */
  fun add(manager: FragmentManager, containerId: Int, fragment: Fragment, tag: String, addToBackStack: Boolean) =
    manager.beginTransaction().add(containerId, fragment, tag).apply { if (addToBackStack) addToBackStack(tag) }
      .commitAllowingStateLoss()

  fun show(manager: FragmentManager, fragment: Fragment?) {
    fragment?.let { manager.beginTransaction().show(it).commitAllowingStateLoss() }
  }

  fun hide(manager: FragmentManager, tag: String) {
    manager.findFragmentByTag(tag)?.let { manager.beginTransaction().hide(it).commitAllowingStateLoss() }
  }

  fun remove(manager: FragmentManager, fragment: Fragment?) {
    fragment?.let { manager.beginTransaction().remove(it).commitAllowingStateLoss() }
  }
}

/*
 * A checkbox that reports its checked state to a listener on each click. The state is read after
 * the click has toggled it. The box unchecks itself whenever it is hidden, so showing it again
 * starts unselected.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

class LibrarySelectAllView(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs) {
  interface OnLibrarySelectAllListener {
    fun onSelectAllChanged(isSelected: Boolean)
  }

  fun setOnLibrarySelectAllListener(listener: OnLibrarySelectAllListener) =
    setOnClickListener { listener.onSelectAllChanged(isChecked) }

  override fun setVisibility(visibility: Int) {
    super.setVisibility(visibility)
    if (visibility != VISIBLE) isChecked = false
  }
}

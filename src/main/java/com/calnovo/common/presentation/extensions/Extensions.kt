/*
 * Small view and activity helpers: toggling visibility, keeping at most one tracked progress
 * dialog per activity, and building snackbars attached to the activity's content view.
 */
package com.calnovo.common.presentation.extensions

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.audiencemedia.app316.R
import com.google.android.material.snackbar.Snackbar
import java.util.WeakHashMap

private val progressDialogs = WeakHashMap<Activity, Dialog>()

fun View.show(onShown: (() -> Unit)? = null) {
  visibility = View.VISIBLE
  onShown?.invoke()
}

fun View.hide() {
  // GONE also gives up the view's layout space, unlike INVISIBLE.
  visibility = View.GONE
}

@JvmOverloads
fun Activity.showProgress(cancelable: Boolean = true) {
  // A second call while the dialog is up does nothing; a dialog the user cancelled is no longer
  // showing, so a new one replaces its entry.
  if (progressDialogs[this]?.isShowing == true) return
  progressDialogs[this] = Dialog(this).apply {
    setContentView(ProgressBar(context))
    setCancelable(cancelable)
    show()
  }
}

fun Activity.hideProgress() {
  // Removing before dismissing makes a repeat call, or a call with no dialog, a no-op.
  progressDialogs.remove(this)?.dismiss()
}

fun Activity.makeSnackbar(
  message: String,
  length: Int,
  maxLines: Int,
  actionText: String? = null,
  listener: View.OnClickListener? = null
): Snackbar? {
  // Returns null when the content view is not found, so callers must use safe calls, as
  // AccountFragment does.
  val content = findViewById<View>(android.R.id.content) ?: return null
  return Snackbar.make(content, message, length).apply {
    view.findViewById<TextView>(R.id.snackbar_text)?.maxLines = maxLines
    actionText?.let { setAction(it, listener) }
    content.tag = this // held until shown: a queued one is held weakly
  }
}

object SnackbarHelper {
  /**
   * Any context that is not an Activity, such as an application context, yields null.
   */
  fun make(context: Context, message: String, length: Int, maxLines: Int): Snackbar? =
    (context as? Activity)?.makeSnackbar(message, length, maxLines)
}

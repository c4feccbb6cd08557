/*
 * getErrorFromResource looks for a string resource named by the error code in the app's package.
 * It falls back to the description when the code is null or empty, or when getIdentifier returns 0
 * because no resource has that name.
 */
package c.i.b.c.c.e.h

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object CommonUtils {
  @JvmStatic
  fun getErrorFromResource(context: Context, code: String?, description: String): String {
    val id = if (code.isNullOrEmpty()) 0 else context.resources.getIdentifier(code, "string", context.packageName)
    return if (id != 0) context.getString(id) else description
  }

  /**
   * Hides the soft keyboard using the given view's window token.
   */
  @JvmStatic
  fun closeKeyBoard(activity: Activity, view: View) {
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
      .hideSoftInputFromWindow(view.windowToken, 0)
  }
}

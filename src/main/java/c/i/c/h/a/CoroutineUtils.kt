/*
 * Fire-and-forget launcher. Each call creates a new scope on the io dispatcher, so the job belongs
 * to no lifecycle. Any Exception from block is logged as a warning and goes no further.
 */
package c.i.c.h.a

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CoroutineUtils {
  fun launch(block: suspend () -> Unit, coroutineDispatchers: CoroutineDispatchers): Job =
    CoroutineScope(coroutineDispatchers.io).launch {
      try {
        block()
      } catch (e: Exception) {
        Log.w("CoroutineUtils", "Background call failed", e)
      }
    }
}

package c.i.c.h.a

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CoroutineUtils {
    /**
     * Runs [block] off the main thread without the caller waiting for it; a failure is logged, never
     * thrown at the caller.
     */
    fun launch(block: suspend () -> Unit, coroutineDispatchers: CoroutineDispatchers): Job =
        CoroutineScope(coroutineDispatchers.io).launch {
            try {
                block()
            } catch (e: Exception) {
                Log.w("CoroutineUtils", "Background call failed", e)
            }
        }
}

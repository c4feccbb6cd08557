/*
 * Gives presenters a main-thread scope that destroy cancels, and wraps background work in Result.
 * attempt turns ordinary exceptions into failures but rethrows CancellationException, so
 * cancelling still stops the coroutine.
 */
package c.i.b.c.c.e.g

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

abstract class BasePresenter {
  protected val scope = MainScope()

  open fun destroy() = scope.cancel()
}

suspend fun <T> inBackground(block: () -> T): Result<T> = attempt { withContext(Dispatchers.IO) { block() } }

suspend fun <T> attempt(block: suspend () -> T): Result<T> = try {
  Result.success(block())
} catch (e: CancellationException) {
  throw e
} catch (e: Exception) {
  Result.failure(e)
}

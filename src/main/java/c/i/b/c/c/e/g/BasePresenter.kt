package c.i.b.c.c.e.g

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 * A screen's presenter. Its coroutines start on the main thread and are cancelled when the screen
 * is destroyed, so no answer reaches a view that is gone.
 */
abstract class BasePresenter {
    protected val scope = MainScope()

    open fun destroy() = scope.cancel()
}

/**
 * Runs [block] off the main thread; its failure comes back in the result, a cancellation goes on.
 */
suspend fun <T> inBackground(block: () -> T): Result<T> = attempt { withContext(Dispatchers.IO) { block() } }

suspend fun <T> attempt(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.failure(e)
}

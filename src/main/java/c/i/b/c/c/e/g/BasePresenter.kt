package c.i.b.c.c.e.g

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * A screen's presenter. Its coroutines start on the main thread and are cancelled when the screen
 * is destroyed, so no answer reaches a view that is gone.
 */
abstract class BasePresenter {
    protected val scope = MainScope()

    open fun destroy() = scope.cancel()
}

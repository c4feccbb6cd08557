/*
 * Injectable holder that exposes Dispatchers.IO as io.
 */
package c.i.c.h.a

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject

class CoroutineDispatchers @Inject constructor() {
  val io: CoroutineDispatcher = Dispatchers.IO
}

/*
 * Advances the main looper and sleeps in 10 ms steps until the condition holds or about two
 * seconds pass; on timeout it returns silently, so the caller's next assertion reports the
 * failure.
 */
package com.calnovo.baseapplication

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

fun idleUntil(condition: () -> Boolean) {
  val deadline = System.currentTimeMillis() + 2000
  do {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    if (condition()) return
    Thread.sleep(10)
  } while (System.currentTimeMillis() < deadline)
}

package com.calnovo.baseapplication

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, its clock keeping pace, until [condition] holds, while the presenters'
 * work ends off the main thread.
 */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 2000
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    } while (System.currentTimeMillis() < deadline)
}

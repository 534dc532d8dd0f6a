package support

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [done] holds (work also runs on background threads meanwhile). */
fun awaitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

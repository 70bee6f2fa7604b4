/*
 * Counts up atomically from 1, so concurrent callers of next get distinct numbers.
 */
package app.call

import java.util.concurrent.atomic.AtomicInteger

/** Numbers the endpoint sessions (callSessionSetup) of the process. */
object CallIds {
    private val last = AtomicInteger()

    fun next(): Int = last.incrementAndGet()
}

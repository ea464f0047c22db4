package lifecycle

import ir.metrix.internal.c_2

/** Runs what waits for the install referrers once they are captured. */
class ReferrerLifecycle {
    private val waiting = mutableListOf<() -> Unit>()
    private var captured = false

    fun waitForReferrers(f: () -> Unit) = c_2.e {
        if (captured) f() else waiting += f
    }

    fun referrersCaptured() = c_2.e {
        captured = true
        waiting.forEach { it() }
        waiting.clear()
    }
}

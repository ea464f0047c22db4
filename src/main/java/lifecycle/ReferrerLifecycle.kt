package lifecycle

import ir.metrix.internal.MetrixThreads

/** Runs what waits for the install referrers once they are captured. */
class ReferrerLifecycle {
    private val waiting = mutableListOf<() -> Unit>()
    private var captured = false

    fun waitForReferrers(f: () -> Unit) = MetrixThreads.runOnWorker {
        if (captured) f() else waiting += f
    }

    fun referrersCaptured() = MetrixThreads.runOnWorker {
        captured = true
        waiting.forEach { it() }
        waiting.clear()
    }
}

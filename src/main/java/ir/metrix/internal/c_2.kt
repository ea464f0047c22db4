package ir.metrix.internal

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import app.metrix.utils.Time

/**
 * The SDK's threads: [e] runs on its one worker thread, [d] runs there after a delay and [h] runs
 * on the main thread.
 */
object c_2 {
    private val worker = HandlerThread("metrix-worker").apply { start() }
    val workerHandler = Handler(worker.looper)

    fun e(f: () -> Unit) {
        workerHandler.post(f)
    }

    fun d(delay: Time, f: () -> Unit) {
        workerHandler.postDelayed(f, delay.toMillis())
    }

    fun h(f: () -> Unit) {
        Handler(Looper.getMainLooper()).post(f)
    }
}

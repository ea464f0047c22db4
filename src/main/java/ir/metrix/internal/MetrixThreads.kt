package ir.metrix.internal

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import app.metrix.utils.Time

/**
 * The SDK's threads: [runOnWorker] runs on its one worker thread, [runOnWorkerDelayed] runs there
 * after a delay and [runOnMain] runs on the main thread.
 */
object MetrixThreads {
    private val worker = HandlerThread("metrix-worker").apply { start() }
    val workerHandler = Handler(worker.looper)

    fun runOnWorker(f: () -> Unit) {
        workerHandler.post(f)
    }

    fun runOnWorkerDelayed(delay: Time, f: () -> Unit) {
        workerHandler.postDelayed(f, delay.toMillis())
    }

    fun runOnMain(f: () -> Unit) {
        Handler(Looper.getMainLooper()).post(f)
    }
}

/*
 * Logs a failed attribution request with the retry count so far, then schedules another request on
 * a worker thread. The delay comes from TimeUtils.backoffDelay with base 10 and the new count.
 */
package app.metrix.bridge

import app.metrix.log.MetrixLog
import app.metrix.utils.TimeUtils
import ir.metrix.internal.MetrixThreads

class AttributionFailureHandler(private val manager: AttributionManager) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        with(manager) {
            MetrixLog.logger.error(
                "Attribution",
                "Failed to retrieve attribution info. Scheduling a retry",
                throwable,
                "Retry count" to retryCount
            )
            // Pre-increments the count, so the first failure schedules retry 1 while the log above
            // still shows 0.
            val currentRetry = ++retryCount
            MetrixThreads.runOnWorkerDelayed(
                TimeUtils.backoffDelay(10, currentRetry),
                AttributionRetryRequester(manager)
            )
        }
    }
}

package app.metrix.bridge

import app.metrix.log.MetrixLog
import app.metrix.utils.TimeUtils
import ir.metrix.AttributionData
import ir.metrix.internal.MetrixThreads

/**
 * Handles a successful attribution response. A NOT_ATTRIBUTED_YET result schedules a retry; any
 * other result is stored and handed to the change listener.
 */
class AttributionResultHandler(private val manager: AttributionManager) : (AttributionData) -> Unit {
    override fun invoke(attributionInfo: AttributionData) {
        with(manager) {
            MetrixLog.logger.debug("Attribution", "User attribution info retrieved", "Attribution Info" to attributionInfo)
            // If user is not attributed yet, try it after a while
            if (attributionInfo.attributionStatus == AttributionStatus.NOT_ATTRIBUTED_YET) {
                // The count goes up before scheduling, so the first retry passes 1 to
                // backoffDelay(10, n).
                val currentRetry = ++retryCount
                MetrixThreads.runOnWorkerDelayed(
                    TimeUtils.backoffDelay(10, currentRetry),
                    AttributionRetryRequester(manager)
                )
            } else {
                // Store attribution info persistently
                attributionCaptured = true
                attributionData = attributionInfo
                // Notify attribution change listener
                changeListener?.let {
                    MetrixThreads.runOnMain(AttributionNotifier(it, manager))
                }
            }
        }
    }
}

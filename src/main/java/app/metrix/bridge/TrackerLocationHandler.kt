/*
 * Turns a tracker location string into a deeplink URI by matching DEEPLINK_PATTERN. It records
 * that URI as the pending deeplink and asks the handler to launch it; a string that does not match
 * is logged and ignored.
 */
package app.metrix.bridge

import android.net.Uri
import app.metrix.log.MetrixLog

class TrackerLocationHandler(private val manager: DeferredDeeplinkHandler) : (String) -> Unit {
    override fun invoke(trackerLocation: String) {
        val uri = with(manager) {
            val matchResult = DeferredDeeplinkHandler.DEEPLINK_PATTERN.find(trackerLocation)
            if (matchResult == null) {
                MetrixLog.logger.warn(
                    "Deeplink",
                    "Invalid tracker location provided.",
                    "Location" to trackerLocation
                )
                null
            } else {
                val deeplinkToken = matchResult.groupValues[1]
                val scheme = matchResult.groupValues[2]
                Uri.parse("$scheme://$deeplinkToken")
            }
        }
        if (uri != null) {
            with(manager) {
                pendingUri = uri
                deeplinkPending = true
                handleDeeplink(uri)
            }
        }
    }
}

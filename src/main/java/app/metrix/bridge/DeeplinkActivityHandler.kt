/*
 * Looks at the intent that launched an activity. For an ACTION_VIEW intent whose data URI has a
 * metrix_token query parameter, it reports a re-attribution with that token through the event
 * courier and marks attribution as not captured. The first block only extracts and logs the URI;
 * the second acts on it.
 */
package app.metrix.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.metrix.log.MetrixLog

class DeeplinkActivityHandler(private val manager: AttributionManager) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        val uri = with(manager) {
            val action = activity.intent.action
            var uri: Uri? = null
            if (action == Intent.ACTION_VIEW) {
                MetrixLog.logger.debug(
                    "Session",
                    "activity launched by a deeplink",
                    "action" to action,
                    "data" to activity.intent.data.toString()
                )
                uri = activity.intent.data
                if (uri == null) {
                    MetrixLog.logger.debug("Session", "deeplink intent data was null")
                }
            } else {
                MetrixLog.logger.debug("Session", "activity launched normally")
            }
            uri
        }
        if (uri != null) {
            with(manager) {
                MetrixLog.logger.verbose(
                    "Attribution",
                    "Triggering re-attribution due to deeplink launch.",
                    "uri" to uri.toString()
                )
                MetrixLog.logger.verbose(
                    "Attribution",
                    "Extracting metrix token and calling for re-attribution",
                    "uri" to uri.toString()
                )
                if (!uri.isOpaque) {
                    val metrixToken = uri.getQueryParameter("metrix_token")
                    if (metrixToken != null) {
                        eventCourier.newReattribution(metrixToken)
                        // After this, AttributionListenerSetter no longer delivers the stored data
                        // immediately until a new result is stored.
                        attributionCaptured = false
                    }
                }
            }
        }
    }
}

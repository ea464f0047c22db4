package app.metrix.bridge

import android.net.Uri
import android.util.Base64
import ir.metrix.referrer.ReferrerData
import logging.Logger
import net.enqueueForHeader
import util.UrlUtils

/**
 * Examines whether the user has arrived at our install from a deeplink, and if so
 * checks whether a deeplink or tracker token exists in the deeplink query.
 */
class ReferrerDeeplinkScanner(
    /**
     * [DeferredDeeplinkHandler] is passed in to provide access to the shared state mutated
     * when a deeplink is detected.
     */
    private val owner: DeferredDeeplinkHandler
) : () -> Unit {
    override fun invoke() {
        // Each referrer source is checked on its own, so several sources may each trigger a
        // deeplink or a token post.
        owner.referrer.getAll().forEach scan@{ referrerData: ReferrerData ->
            referrerData.referrer?.let { rawReferrer ->
                Uri.decode(rawReferrer)?.let { referrer ->
                    if (owner.isDeeplinkReferrer(referrer)) {
                        val handled = UrlUtils.getQueryParameter(
                            referrer,
                            "metrix_deeplink"
                        )?.let { encodedUri ->
                            val uri = try {
                                Uri.parse(String(Base64.decode(encodedUri, Base64.URL_SAFE), Charsets.UTF_8))
                            } catch (e: IllegalArgumentException) {
                                // An undecodable deeplink is logged and the scan moves on.
                                Logger.error("Deeplink", "Decoding the deferred deeplink failed", e)
                                return@scan
                            }
                            owner.pendingUri = uri
                            owner.deeplinkPending = true
                            owner.handleDeeplink(uri)
                            true
                        } ?: false

                        if (!handled) {
                            try {
                                // The token is read from the raw referrer, not the URI-decoded
                                // one.
                                val token = UrlUtils.getQueryParameter(
                                    rawReferrer,
                                    "metrix_token"
                                ) ?: return@scan
                                owner.networkCourier.postClickToken(token)
                                    .enqueueForHeader("location", onResponse = TrackerLocationHandler(owner))
                            } catch (e: Exception) {
                                // Request failures are logged and the scan moves on.
                                Logger.error("Deeplink", "Posting the click token failed", e)
                            }
                        }
                    }
                }
            }
        }
    }
}

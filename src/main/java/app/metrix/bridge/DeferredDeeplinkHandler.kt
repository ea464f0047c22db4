/*
 * Delivers a deferred deeplink to an app-supplied listener and, if the listener agrees, starts an
 * activity for it inside this app. The caller stores the URI in pendingUri, sets deeplinkPending
 * and then calls handleDeeplink. When a listener is set, the launch flag is written and the
 * pending flag cleared first. The listener then runs on the main thread, and the activity lookup
 * and launch run on a worker thread. The launch flag is kept in MetrixStorage under
 * "deferred_deeplink_called", not only in memory.
 */
package app.metrix.bridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.metrix.network.NetworkCourier
import ir.metrix.internal.MetrixThreads
import ir.metrix.internal.MetrixStorage
import lifecycle.ReferrerLifecycle
import logging.Logger
import referrer.Referrer
import sessionid.SessionIdProvider
import app.metrix.utils.ApplicationInfoHelper

/**
 * Class to handle deferred deeplinks.
 */
class DeferredDeeplinkHandler(
    val sessionIdProvider: SessionIdProvider,
    val networkCourier: NetworkCourier,
    private val referrerLifecycle: ReferrerLifecycle,
    val referrer: Referrer,
    private val context: Context,
    private val applicationInfoHelper: ApplicationInfoHelper,
    metrixStorage: MetrixStorage
) {
    private val deferredDeeplinkStorage = metrixStorage.storedBoolean(
        "deferred_deeplink_called",
        false
    )
    var deferredDeeplinkLaunched: Boolean by deferredDeeplinkStorage
    var deeplinkHandler: DeeplinkListener? = null
    var pendingUri: Uri? = null
    var deeplinkPending = false

    companion object {
        /**
         * Regex matching an intent:// deeplink and its scheme
         */
        val DEEPLINK_PATTERN = Regex("intent://(.*)#.*scheme=([^;]*);")
    }

    /** Passes [uri] to the deeplink listener and opens it if the listener allows it */
    fun handleDeeplink(uri: Uri) {
        // Without a listener nothing changes, so pendingUri and deeplinkPending stay as the caller
        // left them.
        deeplinkHandler?.let {
            deferredDeeplinkLaunched = true
            deeplinkPending = false
            MetrixThreads.runOnMain {
                val launchActivity = it.handleDeeplink(uri)
                MetrixThreads.runOnWorker {
                    if (launchActivity) {
                        val deeplinkIntent =
                            Intent(Intent.ACTION_VIEW, uri).apply {
                                // Android requires NEW_TASK for startActivity from a context that
                                // is not an Activity, and setting the package keeps the intent
                                // inside this app.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                `package` = context.packageName
                            }
                        // Checking for a matching activity first means a URI that nothing here
                        // handles is logged as a warning instead of reaching startActivity.
                        if (context.packageManager.queryIntentActivities(
                                deeplinkIntent,
                                0
                            ).size > 0
                        ) {
                            Logger.debug("Deeplink", "Opening deferred deeplink", "deeplink" to uri.toString())
                            context.startActivity(deeplinkIntent)
                        } else {
                            Logger.warn("Deeplink", "Unable to open deeplink", "deeplink" to uri.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * This is a plain substring test, so "a=1&is_deeplink=true" matches anywhere in the referrer.
     */
    fun isDeeplinkReferrer(referrer: String): Boolean = referrer.contains("is_deeplink=true")
}

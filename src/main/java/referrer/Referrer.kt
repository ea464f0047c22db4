/*
 * Binds to Bazaar's referrer service, records the referrer string it returns and then signals the
 * lifecycle so that whatever waits on referrers runs. The lifecycle is signalled either way: from
 * the connection callback, or at once when binding fails.
 */
package referrer

import android.content.Context
import bazaar.referrer.BazaarReferrerConnection
import ir.metrix.referrer.ReferrerData
import lifecycle.ReferrerLifecycle
import logging.Logger

/** Captures the install referrer from Bazaar, then tells the referrer lifecycle. */
class Referrer(private val context: Context, private val lifecycle: ReferrerLifecycle) {
    private val captured = mutableListOf<ReferrerData>()

    /**
     * Returns the internal list itself, so callers see captures made after the call.
     */
    fun getAll(): List<ReferrerData> = captured

    fun capture() {
        // The callback uses the connection it is handed to, so the variable has to be declared
        // before the connection is built.
        lateinit var connection: BazaarReferrerConnection
        connection = BazaarReferrerConnection(context) {
            // A null bundle adds nothing, so the log line below may show an earlier capture or
            // null.
            connection.getReferrerBundle()?.let { captured += ReferrerData(it.getString(REFERRER_KEY)) }
            Logger.debug("Referrer", "Bazaar referrer captured", "referrer" to captured.lastOrNull()?.referrer)
            connection.unbindReferrerService()
            lifecycle.referrersCaptured()
        }
        if (!connection.bindReferrerService()) lifecycle.referrersCaptured()
    }

    companion object {
        const val REFERRER_KEY = "referrer"
    }
}

package app.metrix.bridge

import android.net.Uri
import ir.metrix.AttributionData

fun interface AttributionChangeListener {
    fun onAttributionChanged(attributionData: AttributionData)
}

/** Returns true to have the SDK open the deeplink. */
fun interface DeeplinkListener {
    fun handleDeeplink(deeplink: Uri): Boolean
}

fun interface UserIdListener {
    fun onUserIdReceived(userId: String)
}

/**
 * Reads the holder's user id when run, not when this object is created.
 */
class UserIdNotifier(
    private val listener: UserIdListener,
    private val holder: UserIdHolder
) : () -> Unit {
    override fun invoke() = listener.onUserIdReceived(holder.userId)
}

enum class AttributionStatus { ATTRIBUTED, NOT_ATTRIBUTED_YET }

/** What the host app's manifest configures beside its app id. */
class UserConfiguration {
    var trackerToken: String? = null
    var storeName: String? = null
    var deviceIdCollectionEnabled = true
}

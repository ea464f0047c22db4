/*
 * Turns API calls into events and queues them on the post office. Each event is stamped when built
 * with a new UUID, the current session id and number, the current time and the active network
 * type. Custom events keep string attributes, while system events wrap free-form data in a
 * SerializedModel.
 */
package app.metrix.messaging

import app.metrix.model.SerializedModel
import app.metrix.utils.IdGenerator
import app.metrix.utils.NetworkInfoHelper
import app.metrix.utils.TimeUtils
import ir.metrix.messaging.CustomEvent
import ir.metrix.messaging.SystemEvent
import sessionid.SessionIdProvider

/** Builds events in the current session and hands them to the post office. */
class EventCourier(
    val postOffice: PostOffice,
    val sessionIdProvider: SessionIdProvider,
    val networkInfoHelper: NetworkInfoHelper
) {
    /**
     * Null attributes are passed through unchanged into the CustomEvent.
     */
    fun newEvent(name: String, attributes: Map<String, String>?) = postOffice.collectEvent(
        CustomEvent(
            IdGenerator.generateId(), sessionIdProvider.sessionId, sessionIdProvider.sessionNumber, TimeUtils.now(),
            SendPriority.WHENEVER, networkInfoHelper.getNetworkInfo().networkType, name, attributes
        )
    )

    /**
     * User attributes are sent as a system event named "userAttributes", not as a custom event.
     */
    fun addUserAttributes(attributes: Map<String, String>) = newSystemEvent("userAttributes", attributes)

    /**
     * A reattribution carries the new token under the key "metrix_token".
     */
    fun newReattribution(token: String) = newSystemEvent("reattribution", mapOf("metrix_token" to token))

    /**
     * Null values in data stay in the map, but writeMap skips them when the event is serialized.
     */
    fun newSystemEvent(name: String, data: Map<String, Any?>) = postOffice.collectEvent(
        SystemEvent(
            IdGenerator.generateId(), sessionIdProvider.sessionId, sessionIdProvider.sessionNumber, TimeUtils.now(),
            SendPriority.WHENEVER, networkInfoHelper.getNetworkInfo().networkType, name, SerializedModel(data)
        )
    )
}

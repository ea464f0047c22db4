package app.metrix.messaging

import app.metrix.utils.Time

/** What every event sent to the server carries; its subtype is written as a "type" label. */
abstract class AbstractEvent(
    val id: String,
    val sessionId: String,
    val sessionNum: Int,
    val time: Time,
    val sendPriority: SendPriority,
    val connectionType: String
)

/** Base of the parcel events, registered beside the events in MoshiConfigurator. */
abstract class AbstractParcelEvent

enum class EventType { SESSION_START, SESSION_STOP, CUSTOM, METRIX_MESSAGE, REVENUE }

enum class SendPriority { WHENEVER }

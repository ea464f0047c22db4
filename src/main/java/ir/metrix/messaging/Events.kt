/*
 * Defines the concrete events sent to the server and the empty parcel types registered beside
 * them. Every event carries the common AbstractEvent fields and adds its own payload: a custom
 * name and string attributes, a system name with free-form data, or a revenue amount with currency
 * and optional order id. Session start and stop events carry only the common fields.
 */
package ir.metrix.messaging

import app.metrix.messaging.AbstractEvent
import app.metrix.messaging.AbstractParcelEvent
import app.metrix.messaging.SendPriority
import app.metrix.model.RevenueCurrency
import app.metrix.model.SerializedModel
import app.metrix.utils.Time

/**
 * Adds no field beyond the common ones.
 */
class SessionStartEvent(
    id: String, sessionId: String, sessionNum: Int, time: Time, sendPriority: SendPriority, connectionType: String
) : AbstractEvent(id, sessionId, sessionNum, time, sendPriority, connectionType)

class SessionStopEvent(
    id: String, sessionId: String, sessionNum: Int, time: Time, sendPriority: SendPriority, connectionType: String
) : AbstractEvent(id, sessionId, sessionNum, time, sendPriority, connectionType)

/**
 * attributes may be null when a custom event is tracked without any.
 */
class CustomEvent(
    id: String, sessionId: String, sessionNum: Int, time: Time, sendPriority: SendPriority, connectionType: String,
    val name: String,
    val attributes: Map<String, String>?
) : AbstractEvent(id, sessionId, sessionNum, time, sendPriority, connectionType)

/**
 * data is a SerializedModel, so its nested maps go through writeMap when written.
 */
class SystemEvent(
    id: String, sessionId: String, sessionNum: Int, time: Time, sendPriority: SendPriority, connectionType: String,
    val name: String,
    val data: SerializedModel
) : AbstractEvent(id, sessionId, sessionNum, time, sendPriority, connectionType)

/**
 * Unlike the other events, connectionType comes last here, after currency, so positional callers
 * must follow this order.
 */
class Revenue(
    id: String, sessionId: String, sessionNum: Int, time: Time, sendPriority: SendPriority,
    val name: String,
    val revenue: Double,
    val orderId: String?,
    val currency: RevenueCurrency,
    connectionType: String
) : AbstractEvent(id, sessionId, sessionNum, time, sendPriority, connectionType)

/**
 * The parcel events carry no fields; they exist only as subtypes registered in MoshiConfigurator.
 */
class SessionStartParcelEvent : AbstractParcelEvent()
class SessionStopParcelEvent : AbstractParcelEvent()
class CustomParcelEvent : AbstractParcelEvent()
class SystemParcelEvent : AbstractParcelEvent()
class ParcelRevenue : AbstractParcelEvent()

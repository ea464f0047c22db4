package app.metrix.messaging

import app.metrix.network.NetworkCourier
import app.session.AppConfig
import ir.metrix.internal.utils.common.RetrofitCalls
import logging.Logger

/**
 * Sends collected events to the server one at a time, so each is sent with the user id that the
 * answer to the one before gave.
 */
class PostOffice(courier: Lazy<NetworkCourier>) {
    // Taken on first use: the courier's user id holder is built from the session id provider.
    private val networkCourier by courier
    private val queue = ArrayDeque<AbstractEvent>()
    private var sending = false

    fun collectEvent(event: AbstractEvent) {
        queue.addLast(event)
        if (!sending) sendNext()
    }

    private fun sendNext() {
        val event = queue.removeFirstOrNull()
        sending = event != null
        if (event == null) return
        val userIdHolder = networkCourier.userIdProvider
        RetrofitCalls.enqueue(
            networkCourier.api.sendEvent(AppConfig.appId, userIdHolder.userId, event),
            { answer -> userIdHolder.updateUserId(answer["userId"]); sendNext() },
            { Logger.error("Event", "Sending event failed", it, "type" to event.javaClass.simpleName); sendNext() }
        )
    }
}

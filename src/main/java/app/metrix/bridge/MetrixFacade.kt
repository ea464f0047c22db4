package app.metrix.bridge

import app.metrix.di.MetrixComponent
import app.metrix.messaging.EventCourier
import ir.metrix.internal.MetrixStorage
import logging.Logger

/** Hands the started SDK's component to the API calls. */
object MetrixFacade {
    var component: MetrixComponent? = null

    fun findComponent(message: String): MetrixComponent? =
        component ?: null.also { Logger.warn("Metrix", message, "reason" to "the SDK is not started") }
}

/** Keeps the push token and sends it to the server when it changes. */
class PushTokenStore(metrixStorage: MetrixStorage, private val eventCourier: EventCourier) {
    private var storedToken by metrixStorage.storedString("push_token", "")

    fun setToken(token: String?) {
        if (token == null || token == storedToken) return
        storedToken = token
        eventCourier.newSystemEvent("pushToken", mapOf("token" to token))
    }
}

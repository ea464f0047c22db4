/*
 * Checks what the stub server receives for custom events, revenue and the system messages for user
 * attributes and push token, with each test running inside a started session. Events are read back
 * as the server parsed their JSON, so numbers arrive as doubles and omitted fields are missing
 * keys.
 */
package app.metrix

import app.metrix.bridge.MetrixApi
import app.metrix.model.RevenueCurrency
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val host = TestHost()

    /**
     * Waiting for the start event makes sure a session id exists before any event is tracked.
     */
    @Before
    fun startInASession() {
        host.start()
        host.open()
        await { host.sent("SESSION_START").isNotEmpty() }
    }

    @After
    fun stop() = host.stop()

    @Test
    fun customEventsCarryNameAttributesAndSession() {
        MetrixApi.trackEvent("purchase", mapOf("item" to "book"))
        MetrixApi.trackEvent("open", null)
        await { host.sent("CUSTOM").size == 2 }
        val (purchase, open) = host.sent("CUSTOM")
        assertEquals("purchase", purchase["name"])
        assertEquals(mapOf("item" to "book"), purchase["attributes"])
        assertEquals(host.component.sessionIdProvider().sessionId, purchase["sessionId"])
        // Moshi reads JSON numbers into an untyped map as Double, so session number 1 reads as
        // 1.0.
        assertEquals(1.0, purchase["sessionNum"])
        assertEquals("open", open["name"])
        // Null attributes leave the key out rather than writing null.
        assertFalse("attributes" in open)
    }

    @Test
    fun revenueCarriesAmountCurrencyAndOrderId() {
        MetrixApi.trackRevenue("buy", 12.5, RevenueCurrency.USD, "order-1")
        MetrixApi.trackRevenue("refill", 3.0, RevenueCurrency.IRR, null)
        await { host.sent("REVENUE").size == 2 }
        val (buy, refill) = host.sent("REVENUE")
        assertEquals(listOf("buy", 12.5, "USD", "order-1"), listOf(buy["name"], buy["revenue"], buy["currency"], buy["orderId"]))
        // The null order id reads as null whether it was left out or written as null.
        assertEquals(listOf("refill", 3.0, "IRR", null), listOf(refill["name"], refill["revenue"], refill["currency"], refill["orderId"]))
    }

    @Test
    fun userAttributesAndPushTokenAreSystemMessages() {
        // Expected: the repeated token and the null token send nothing, so only the attributes and
        // the two distinct tokens arrive, in the order they were set.
        MetrixApi.setUserAttributes(mapOf("city" to "Tehran"))
        MetrixApi.setPushToken("token-1")
        MetrixApi.setPushToken("token-1")
        MetrixApi.setPushToken(null)
        MetrixApi.setPushToken("token-2")
        // Sent in order, so a repeated token would arrive before the last one.
        await { host.sent("METRIX_MESSAGE").any { it["data"] == mapOf("token" to "token-2") } }
        assertEquals(
            listOf("userAttributes" to mapOf("city" to "Tehran"), "pushToken" to mapOf("token" to "token-1"), "pushToken" to mapOf("token" to "token-2")),
            host.sent("METRIX_MESSAGE").map { it["name"] to it["data"] }
        )
    }
}

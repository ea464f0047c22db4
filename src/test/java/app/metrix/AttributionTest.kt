/*
 * Robolectric tests of attribution against the stub tracking server. They check that the SDK keeps
 * asking until the server answers ATTRIBUTED and does not ask again after a restart. They also
 * check that failed requests are retried after a growing delay, and that a deeplink carrying
 * metrix_token clears the captured attribution and sends a reattribution message. Each test drives
 * the SDK's threads with await, settle and the main looper's clock.
 */
package app.metrix

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.metrix.bridge.AttributionStatus
import app.metrix.bridge.AttributionStatus.ATTRIBUTED
import app.metrix.bridge.MetrixApi
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    private val host = TestHost()

    @After
    fun stop() = host.stop()

    /**
     * Moves the main looper's clock forward, running whatever is posted to it and falls due by
     * then.
     */
    private fun waitSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun attributionIsRetriedUntilAttributedAndKept() {
        host.start()
        val statuses = mutableListOf<AttributionStatus?>()
        MetrixApi.addReferrerCallback { statuses += it.attributionStatus }
        host.open()
        val manager = host.component.attributionManager()
        // The first request has no user id yet, so the server has not attributed it: no change.
        await { manager.retryCount == 1 && host.component.userIdProvider().userId.isNotEmpty() }
        settle()
        assertEquals(emptyList<AttributionStatus?>(), statuses)
        // The retry carries the user id given in answer to the first event, which the stub server
        // now knows, so it answers ATTRIBUTED.
        waitSeconds(10)
        await { statuses == listOf(ATTRIBUTED) }
        assertTrue(manager.attributionCaptured)

        // After a second start, the new callback must be answered from what was kept, with no
        // further request to the server.
        val requests = host.tracking.server.requestCount
        host.start()
        val later = mutableListOf<AttributionStatus?>()
        MetrixApi.addReferrerCallback { later += it.attributionStatus }
        await { later == listOf(ATTRIBUTED) }
        assertEquals(requests, host.tracking.server.requestCount)
    }

    @Test
    fun failedRequestsAreRetriedWithGrowingBackoff() {
        // Started and then shut down, so requests to its URL fail to connect.
        val down = MockWebServer().apply { start(); shutdown() }
        host.start("metrix_serverUrl" to down.url("/"))
        val manager = host.component.attributionManager()
        await { manager.retryCount == 1 }
        waitSeconds(10)
        await { manager.retryCount == 2 }
        waitSeconds(10)
        // Ten seconds is no longer enough for the third try, so the count stays at 2 until another
        // ten seconds pass.
        settle()
        assertEquals(2, manager.retryCount)
        waitSeconds(10)
        await { manager.retryCount == 3 }
    }

    @Test
    fun deeplinkTokenRequestsReattribution() {
        host.start()
        val manager = host.component.attributionManager()
        // Set by hand so the test can see which of the intents below clear it.
        manager.attributionCaptured = true
        // An intent with no data, a link with no token and a mailto link all leave the attribution
        // in place.
        host.open(Intent(Intent.ACTION_VIEW))
        host.open(Intent(Intent.ACTION_VIEW, Uri.parse("shop://item/7")))
        host.open(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@example.com")))
        await { host.sent("SESSION_START").isNotEmpty() }
        assertTrue(manager.attributionCaptured)

        // Only a link carrying metrix_token triggers reattribution, and it sends the token as the
        // message data.
        host.open(Intent(Intent.ACTION_VIEW, Uri.parse("shop://item/7?metrix_token=T1")))
        await { host.sent("METRIX_MESSAGE").isNotEmpty() }
        val reattribution = host.sent("METRIX_MESSAGE").single()
        assertEquals("reattribution" to mapOf("metrix_token" to "T1"), reattribution["name"] to reattribution["data"])
        assertFalse(manager.attributionCaptured)
    }
}

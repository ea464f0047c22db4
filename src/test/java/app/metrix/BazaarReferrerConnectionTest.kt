/*
 * Checks the Bazaar referrer connection against the stub service. With no Bazaar service
 * installed, binding fails and the callback never runs. Once the stub is installed, binding
 * succeeds, the callback fires, the referrer comes back under REFERRER_KEY and reportInstallBegin
 * delivers its time.
 */
package app.metrix

import app.metrix.utils.Time
import bazaar.referrer.BazaarReferrerConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import referrer.Referrer
import stubs.BazaarReferrerService
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BazaarReferrerConnectionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bindsOnlyToBazaarsServiceAndCallsIt() {
        assertFalse(BazaarReferrerConnection(app) { throw AssertionError("connected") }.bindReferrerService())

        val service = BazaarReferrerService("utm_source=channel").apply { install(app) }
        var connected = false
        val connection = BazaarReferrerConnection(app) { connected = true }
        assertTrue(connection.bindReferrerService())
        await { connected }
        assertEquals("utm_source=channel", connection.getReferrerBundle()!!.getString(Referrer.REFERRER_KEY))
        // Five seconds reaches the service as 5000, so the connection passes the time in
        // milliseconds.
        connection.reportInstallBegin(Time(5, TimeUnit.SECONDS))
        assertEquals(5000L, service.installBeginTime)
        connection.unbindReferrerService()
    }
}

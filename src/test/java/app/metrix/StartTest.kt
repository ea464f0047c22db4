/*
 * Tests startup from manifest meta-data through MetrixInitProvider. A full set of values fills the
 * app config, user configuration and signature and creates the component. A missing or blank app
 * id, or an undecodable signature, leaves the component null and logs the reason, and later calls
 * such as trackEvent only log that they could not send.
 */
package app.metrix

import android.util.Base64
import app.metrix.bridge.MetrixApi
import app.metrix.bridge.MetrixFacade
import app.session.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = TestHost()

    @After
    fun stop() = host.stop()

    /**
     * Searches every line logged under the Metrix tag, matching against the message and the
     * throwable's message joined together.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("Metrix").any { text in it.msg + it.throwable?.message }

    @Test
    fun startsFromTheManifest() {
        // App id "op": 'o' leaves a letter as it is and 'p' shifts it back by one.
        val plain = Base64.encodeToString("""{"b":1,"c":2,"d":3,"e":4}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        // Moves every second character forward by one when it is a letter, with z wrapping to a.
        // Verification must reverse this to read back the four numbers checked below.
        val signature = plain.mapIndexed { i, c ->
            if (i % 2 == 1 && c.isLetter()) (if (c.lowercaseChar() == 'z') c - 25 else c + 1) else c
        }.joinToString("")
        val provider = host.start(
            "metrix_appId" to "op", "metrix_trackerToken" to "tracker1", "metrix_storeName" to "bazaar",
            "metrix_deviceId_collection_enabled" to false, "metrix_signature" to signature
        )
        assertEquals("op", AppConfig.appId)
        with(provider.userConfiguration) {
            assertEquals("tracker1", trackerToken)
            assertEquals("bazaar", storeName)
            assertFalse(deviceIdCollectionEnabled)
        }
        // The JSON fields b to e come back as the four signature numbers.
        with(provider.signatureVerifier.signature!!) { assertEquals(listOf(1, 2, 3, 4), listOf(b, c, d, e)) }
        assertNotNull(MetrixFacade.component)
    }

    @Test
    fun missingOrBlankAppIdLeavesTheSdkUnstarted() {
        for (appId in listOf(null, " ")) {
            ShadowLog.clear()
            // TestHost leaves a null value out of the meta-data, so null tests a missing key and a
            // space tests a blank one.
            host.start("metrix_appId" to appId)
            assertTrue(logged(if (appId == null) "Unable to find appId" else "Invalid appId"))
            assertNull(MetrixFacade.component)
            MetrixApi.trackEvent("purchase", null)
            settle()
            assertTrue(logged("Unable to send new event"))
        }
    }

    @Test
    fun undecodableSignatureLeavesTheSdkUnstarted() {
        // abcd does not decode into signature JSON, so startup stops before creating the
        // component.
        host.start("metrix_signature" to "abcd")
        assertNull(MetrixFacade.component)
        assertTrue(logged("Invalid SDK signature"))
    }
}

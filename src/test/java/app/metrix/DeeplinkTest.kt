/*
 * Tests deferred deeplinks read from the install referrer. A Base64 link opens an activity when
 * the app's handler returns true, and it waits while no handler is set or no session runs. A
 * metrix_token is resolved through the stub server's click redirect into a link. The before-step
 * registers an activity for the shop scheme so that a started deeplink resolves.
 */
package app.metrix

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Base64
import app.metrix.bridge.MetrixApi
import app.metrix.bridge.TrackerLocationHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BazaarReferrerService

@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {
    private val host = TestHost(mapOf("T1" to "shop://item/7"))
    private val deeplink = Uri.parse("shop://item/42")
    private val opened = mutableListOf<Uri>()

    @Before
    fun appOpensShopLinks() {
        val activity = ComponentName(host.app, "shop.ItemActivity")
        shadowOf(host.app.packageManager).addActivityIfNotPresent(activity)
        shadowOf(host.app.packageManager).addIntentFilterForActivity(
            activity, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("shop") })
    }

    @After
    fun stop() = host.stop()

    /**
     * The stub service has to be installed before start, because start is what triggers the
     * referrer capture.
     */
    private fun installedFrom(referrer: String) {
        BazaarReferrerService(referrer).install(host.app)
        host.start()
    }

    /**
     * Marks the referrer as a deeplink and carries the link URL-safe Base64 encoded with no line
     * wrap.
     */
    private val deeplinkReferrer =
        "is_deeplink=true&metrix_deeplink=" + Base64.encodeToString("$deeplink".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)

    @Test
    fun deferredDeeplinkOpensWhenTheListenerAgrees() {
        installedFrom(deeplinkReferrer)
        // Returning true lets the SDK start the activity, which is checked through the data of the
        // next started activity.
        MetrixApi.setDeeplinkHandler { opened += it; true }
        await { shadowOf(host.app).peekNextStartedActivity() != null }
        assertEquals(listOf(deeplink), opened)
        assertEquals(deeplink, shadowOf(host.app).nextStartedActivity.data)
    }

    @Test
    fun deferredDeeplinkWaitsForALaterListenerAndASession() {
        installedFrom(deeplinkReferrer)
        val handler = host.component.deferredDeeplinkHandler()
        // The link is held while no session has started; a handler set now is not called.
        await { handler.deeplinkPending }
        MetrixApi.setDeeplinkHandler { opened += it; false }
        settle()
        assertEquals(emptyList<Uri>(), opened)

        host.open()
        await { handler.sessionIdProvider.isSessionStarted() }
        // Setting a handler again once a session runs delivers the held link, and returning false
        // keeps any activity from starting.
        MetrixApi.setDeeplinkHandler { opened += it; false }
        await { opened == listOf(deeplink) }
        settle()
        assertNull(shadowOf(host.app).peekNextStartedActivity())
    }

    @Test
    fun clickTokenLocationBecomesTheDeeplink() {
        installedFrom("is_deeplink=true&metrix_token=T1")
        MetrixApi.setDeeplinkHandler { opened += it; false }
        await { opened == listOf(Uri.parse("shop://item/7")) }

        // A tracker location that arrives after the deeplink was delivered is not passed to the
        // handler a second time.
        TrackerLocationHandler(host.component.deferredDeeplinkHandler())("https://example.com/item/8")
        settle()
        assertEquals(listOf(Uri.parse("shop://item/7")), opened)
    }
}

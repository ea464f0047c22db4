/*
 * Drives a host app end to end under Robolectric: it registers a shop activity, installs a Bazaar
 * referrer stub, starts the SDK from manifest meta-data, sets every listener, opens a deeplinked
 * activity and makes API calls. It then waits for the stub server and listeners to catch up and
 * prints what each got. The listeners must be set before the activity opens and the calls are
 * made, or early callbacks are missed.
 */
package app.metrix

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import app.metrix.bridge.MetrixApi
import app.metrix.model.RevenueCurrency
import app.session.AppConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BazaarReferrerService
import java.time.Duration

/**
 * A host app under Robolectric: its manifest's meta-data, Bazaar's install referrer, an activity
 * opened by a deeplink, and calls to MetrixApi; then what the tracking server and the listeners got.
 * Run: mvn -B test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {
    @Test
    fun run() {
        // The trackers map pairs the referrer's metrix_token "summer-sale" with a deeplink on the
        // shop scheme.
        val host = TestHost(trackers = mapOf("summer-sale" to "shop://item/42"))
        val got = mutableListOf<String>()
        val shop = ComponentName(host.app, "shop.ItemActivity")
        // Without a registered activity and filter for the "shop" scheme, no deeplink intent could
        // resolve and nothing would be started.
        shadowOf(host.app.packageManager).addActivityIfNotPresent(shop)
        shadowOf(host.app.packageManager).addIntentFilterForActivity(shop, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("shop") })
        // Installed before the SDK starts, so its referrer is there when the provider captures
        // referrers.
        BazaarReferrerService("is_deeplink=true&metrix_token=summer-sale").install(host.app)

        // The returned provider is the SDK's init provider, whose userConfiguration holds the
        // tracker and store read from these entries.
        val provider = host.start("metrix_appId" to "shop-app", "metrix_trackerToken" to "tracker-7", "metrix_storeName" to "bazaar")
        with(provider.userConfiguration) { println("started: appId ${AppConfig.appId}, tracker $trackerToken, store $storeName") }
        // Returning true asks the SDK to open the deeplink itself.
        MetrixApi.setDeeplinkHandler { got += "deeplink listener: $it"; true }
        MetrixApi.addReferrerCallback { got += "attribution listener: ${it.attributionStatus}" }
        MetrixApi.addSessionCallback { got += "session id listener: $it" }
        MetrixApi.setSessionListener { got += "session number listener: $it" }
        MetrixApi.setUserIdListener { got += "user id listener: $it" }
        // Creating this activity makes the lifecycle listener check its data for a deeplink and
        // start a session.
        host.open(Intent(Intent.ACTION_VIEW, Uri.parse("shop://item/7?metrix_token=newsletter")))
        MetrixApi.trackEvent("purchase", mapOf("item" to "42"))
        MetrixApi.trackRevenue("purchase", 990000.0, RevenueCurrency.IRR, "order-1")
        MetrixApi.setUserAttributes(mapOf("city" to "Tehran"))
        MetrixApi.setPushToken("push-token-1")
        // Waits until the stub server has recorded three METRIX_MESSAGE events and at least one
        // REVENUE.
        await { host.sent("METRIX_MESSAGE").size == 3 && host.sent("REVENUE").isNotEmpty() }
        // Moves the main looper's clock ten seconds ahead, so main-thread tasks posted with a
        // delay up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        await { "attribution listener: ATTRIBUTED" in got && shadowOf(host.app).peekNextStartedActivity() != null }

        // id and time are left out because each run gives a new UUID and the current time.
        for (type in listOf("SESSION_START", "CUSTOM", "REVENUE", "METRIX_MESSAGE")) {
            host.tracking.sent(type).forEach { (user, events) ->
                events.forEach { println("server got from $user: ${it.filterKeys { key -> key !in setOf("id", "time", "sendPriority") }}") }
            }
        }
        got.forEach(::println)
        // Shows how many retries were made while the server answered NOT_ATTRIBUTED_YET.
        with(host.component.attributionManager()) { println("attribution: ${attributionData.attributionStatus} after $retryCount retry of NOT_ATTRIBUTED_YET") }
        println("activity started: ${shadowOf(host.app).nextStartedActivity?.data}")
        host.stop()
    }
}

package app.metrix

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.metrix.bridge.DeeplinkHandlerProvider
import app.metrix.bridge.MetrixFacade
import app.metrix.bridge.UserIdHolderFactory
import app.metrix.core.MetrixInitProvider
import app.metrix.di.MetrixComponent
import ir.metrix.internal.MetrixThreads
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.TrackingServer

/** Does the host app's part: its meta-data, the start of a new process, its activities. */
class TestHost(trackers: Map<String, String> = emptyMap()) {
    val tracking = TrackingServer(trackers)
    val app get() = RuntimeEnvironment.getApplication()!!
    val component: MetrixComponent get() = MetrixFacade.component!!

    fun start(vararg metaData: Pair<String, Any?>): MetrixInitProvider {
        // A new process holds none of the SDK's objects; Robolectric keeps them from test to test.
        MetrixFacade.component = null
        UserIdHolderFactory.instance = null
        DeeplinkHandlerProvider::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val values = mapOf("metrix_appId" to "app1", "metrix_serverUrl" to tracking.url()) + metaData
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { values.forEach { (key, value) -> if (value == null) Unit else if (value is Boolean) putBoolean(key, value) else putString(key, "$value") } }
        return Robolectric.setupContentProvider(MetrixInitProvider::class.java)
    }

    fun open(intent: Intent = Intent()) = Robolectric.buildActivity(Activity::class.java, intent).setup()

    fun sent(type: String) = tracking.sent(type).values.flatten()

    fun stop() = tracking.server.shutdown()
}

/** Runs the SDK's threads until [done] holds, for five seconds at most. */
fun await(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!settle(done) && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertTrue("timed out", done())
}

/** Runs what the SDK's threads hold now. */
fun settle(done: () -> Boolean = { true }): Boolean {
    repeat(3) {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(MetrixThreads.workerHandler.looper).idle()
    }
    return done()
}

/*
 * Tracks activities to drive sessions and deeplink checks. Each callback runs its work on the SDK
 * worker thread. A counter of started activities decides when a session starts and stops.
 */
package app.metrix.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.metrix.bridge.DeeplinkActivityHandler
import app.metrix.di.MetrixComponent
import ir.metrix.internal.MetrixThreads

/**
 * Follows the app's activities: each created one is checked for a deeplink, and a session runs
 * while any is started.
 */
class AppLifecycleListener(private val component: MetrixComponent) : Application.ActivityLifecycleCallbacks {
    /**
     * Changed only in activity callbacks, which Android calls on the main thread.
     */
    private var startedActivities = 0

    /**
     * Every created activity is checked for a deeplink, not only the first one.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        MetrixThreads.runOnWorker { DeeplinkActivityHandler(component.attributionManager())(activity) }

    override fun onActivityStarted(activity: Activity) {
        // Only the step from 0 to 1 starts a session. With activities A and B, starting A starts
        // the session, and starting B only raises the count to 2.
        if (startedActivities++ == 0) MetrixThreads.runOnWorker { component.sessionIdProvider().startSession() }
    }

    override fun onActivityStopped(activity: Activity) {
        // Only the step back to 0 stops the session. Stopping A leaves 1, and stopping B then ends
        // the session.
        if (--startedActivities == 0) MetrixThreads.runOnWorker { component.sessionIdProvider().stopSession() }
    }

    /**
     * The other lifecycle events do not affect sessions.
     */
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}

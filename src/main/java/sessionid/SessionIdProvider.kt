/*
 * Tracks the current session. Each start draws a new id, raises the counter, queues a start event
 * with the post office and notifies any listeners set at that moment on the main thread. Each stop
 * queues a stop event under the same id and number. The id and number are delegated to
 * MetrixStorage under the keys session_id and session_number, while the pending and started flags
 * live only in this object.
 */
package sessionid

import app.metrix.listeners.SessionIdListener
import app.metrix.listeners.SessionNumberListener
import app.metrix.messaging.AbstractEvent
import app.metrix.messaging.PostOffice
import app.metrix.messaging.SendPriority
import app.metrix.session.SessionIdNotifier
import app.metrix.session.SessionNumberNotifier
import app.metrix.utils.IdGenerator
import app.metrix.utils.NetworkInfoHelper
import app.metrix.utils.Time
import app.metrix.utils.TimeUtils
import ir.metrix.internal.MetrixStorage
import ir.metrix.internal.MetrixThreads
import ir.metrix.messaging.SessionStartEvent
import ir.metrix.messaging.SessionStopEvent

/**
 * Keeps the current session. A session starts when the app comes to the foreground and stops when
 * it goes to the background.
 */
class SessionIdProvider(
    metrixStorage: MetrixStorage,
    private val postOffice: PostOffice,
    private val networkInfoHelper: NetworkInfoHelper
) {
    var sessionId by metrixStorage.storedString("session_id", "")
        private set
    var sessionNumber by metrixStorage.storedObject("session_number", 0, Int::class.java)
        private set

    /** True until the first session of this run starts. */
    var sessionIdPending = true
        private set
    private var sessionStarted = false
    var sessionIdListener: SessionIdListener? = null
    var sessionNumberListener: SessionNumberListener? = null

    fun isSessionStarted() = sessionStarted

    fun startSession() {
        sessionId = IdGenerator.generateId()
        // The first session raises the stored default of 0 to 1.
        sessionNumber += 1
        sessionIdPending = false
        sessionStarted = true
        // Runs after the id and number change, so the start event carries the new session's
        // values.
        collect(::SessionStartEvent)
        // Only listeners set at this moment are called; a listener set later is not called from
        // here.
        sessionIdListener?.let { MetrixThreads.runOnMain(SessionIdNotifier(it, this)) }
        sessionNumberListener?.let { MetrixThreads.runOnMain(SessionNumberNotifier(it, this)) }
    }

    fun stopSession() {
        // The id and number are left as they are, so the stop event reports the session that
        // started last.
        sessionStarted = false
        collect(::SessionStopEvent)
    }

    /**
     * Builds the event through the given constructor with, in order, a fresh event id, the session
     * id and number, the present time, WHENEVER priority and the current network type, then hands
     * it to the post office.
     */
    private fun collect(event: (String, String, Int, Time, SendPriority, String) -> AbstractEvent) =
        postOffice.collectEvent(
            event(
                IdGenerator.generateId(), sessionId, sessionNumber, TimeUtils.now(),
                SendPriority.WHENEVER, networkInfoHelper.getNetworkInfo().networkType
            )
        )
}

/*
 * Sets or clears the session id listener on the session id provider. When the id is no longer
 * pending, it posts a SessionIdNotifier for the new listener to the main thread; a null listener
 * only clears the field.
 */
package app.metrix.bridge

import app.metrix.listeners.SessionIdListener
import app.metrix.session.SessionIdNotifier
import ir.metrix.internal.MetrixThreads

class SessionIdListenerSetter(private val listener: SessionIdListener?) : () -> Unit {
    override fun invoke() {
        MetrixFacade.findComponent("Unable to set session id listener")?.sessionIdProvider()?.let { provider ->
            provider.sessionIdListener = listener
            // Report the current session id right away when it is already known
            if (!provider.sessionIdPending && listener != null) {
                MetrixThreads.runOnMain(SessionIdNotifier(listener, provider))
            }
        }
    }
}

/*
 * Stores the session number listener on the session id provider. Once the session id is not
 * pending, it posts a SessionNumberNotifier to the main thread; a null listener only clears the
 * field.
 */
package app.metrix.bridge

import app.metrix.listeners.SessionNumberListener
import app.metrix.session.SessionNumberNotifier
import ir.metrix.internal.MetrixThreads

class SessionNumberListenerSetter(private val listener: SessionNumberListener?) : () -> Unit {
    override fun invoke() {
        MetrixFacade.findComponent("Unable to set session number listener")?.sessionIdProvider()?.let { provider ->
            provider.sessionNumberListener = listener
            // Report the current session number right away when it is already known
            if (!provider.sessionIdPending && listener != null) {
                MetrixThreads.runOnMain(SessionNumberNotifier(listener, provider))
            }
        }
    }
}

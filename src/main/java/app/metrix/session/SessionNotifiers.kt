/*
 * Adapts session listeners into no-argument functions that read the session provider's current
 * value only when invoked. The holder finds the provider through the registry for code that has no
 * component.
 */
package app.metrix.session

import app.metrix.di.ComponentRegistry
import app.metrix.listeners.SessionIdListener
import app.metrix.listeners.SessionNumberListener
import sessionid.SessionIdProvider

/** Reads the provider's session id when run. */
class SessionIdNotifier(
    private val listener: SessionIdListener,
    private val provider: SessionIdProvider
) : () -> Unit {
    /**
     * A notifier that is queued and run later reports the id current at that time.
     */
    override fun invoke() = listener.onSessionIdChanged(provider.sessionId)
}

/** Reads the provider's session number when run. */
class SessionNumberNotifier(
    private val listener: SessionNumberListener,
    private val provider: SessionIdProvider
) : () -> Unit {
    override fun invoke() = listener.onSessionNumberChanged(provider.sessionNumber)
}

/**
 * Throws if read before the SDK has started, because the registry field is unset.
 */
object SessionIdProviderHolder {
    fun get() = ComponentRegistry.referrerComponent.sessionIdProvider()
}

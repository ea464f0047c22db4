/*
 * Callbacks that the host app sets to hear session id and session number changes.
 */
package app.metrix.listeners

fun interface SessionIdListener {
    fun onSessionIdChanged(sessionId: String)
}

fun interface SessionNumberListener {
    fun onSessionNumberChanged(sessionNumber: Int)
}

package app.metrix.bridge

class DeeplinkListenerSetter(private val listener: DeeplinkListener?) : () -> Unit {
    override fun invoke() {
        MetrixFacade.findComponent("Setting attribution change listener failed")?.deferredDeeplinkHandler()?.apply {
            deeplinkHandler = listener
            val uri = pendingUri
            // Replays a pending deeplink only if a session has started, deferredDeeplinkLaunched is
            // false, and it is still pending.
            if (uri != null &&
                !deferredDeeplinkLaunched &&
                sessionIdProvider.isSessionStarted() &&
                deeplinkPending
            ) {
                handleDeeplink(uri)
            }
        }
    }
}

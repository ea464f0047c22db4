/*
 * Reissues the attribution request; the failure and not-yet-attributed paths schedule it after a
 * backoff delay.
 */
package app.metrix.bridge

class AttributionRetryRequester(private val manager: AttributionManager) : () -> Unit {
    override fun invoke() {
        AttributionManager.requestAttribution(manager)
    }
}

/*
 * When invoked, starts an attribution request for the given manager.
 */
package app.metrix.bridge

class AttributionRequester(private val manager: AttributionManager) : () -> Unit {
    override fun invoke() {
        AttributionManager.requestAttribution(manager)
    }
}

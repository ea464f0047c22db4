/*
 * Gives the listener the manager's attributionData as stored when this runs, not when it was
 * built.
 */
package app.metrix.bridge

class AttributionNotifier(
    private val listener: AttributionChangeListener,
    private val manager: AttributionManager
) : () -> Unit {
    override fun invoke() {
        listener.onAttributionChanged(manager.attributionData)
    }
}

/*
 * Sets or clears the attribution change listener on the manager found through MetrixFacade. If
 * attribution was already captured, it posts the stored data to that listener on the main thread.
 */
package app.metrix.bridge

import ir.metrix.internal.MetrixThreads

class AttributionListenerSetter(private val listener: AttributionChangeListener?) : () -> Unit {
    override fun invoke() {
        MetrixFacade.findComponent("Setting attribution change listener failed")?.attributionManager()?.let { manager ->
            manager.changeListener = listener
            // Deliver the stored attribution right away if it was already captured
            if (manager.attributionCaptured) {
                // Reads the field back, so passing a null listener clears it and posts nothing.
                manager.changeListener?.let {
                    MetrixThreads.runOnMain(AttributionNotifier(it, manager))
                }
            }
        }
    }
}

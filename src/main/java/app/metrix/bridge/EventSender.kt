/*
 * Sends a named event with optional attributes through the event courier, if a component is found.
 */
package app.metrix.bridge

class EventSender(
    private val eventName: String,
    private val attributes: Map<String, String>?
) : () -> Unit {
    override fun invoke() {
        MetrixFacade.findComponent("Unable to send new event")?.eventCourier()?.newEvent(eventName, attributes)
    }
}

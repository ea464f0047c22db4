/*
 * Passes the attribute map to the event courier's addUserAttributes, if a component is found.
 */
package app.metrix.bridge

class UserAttributesSetter(private val attributes: Map<String, String>) : () -> Unit {
    override fun invoke() {
        MetrixFacade.findComponent("Unable to add user attributes")?.eventCourier()?.addUserAttributes(attributes)
    }
}

/*
 * Sets or clears the user id listener on the provider. When a non-empty user id is already known,
 * it posts a UserIdNotifier to the main thread.
 */
package app.metrix.bridge

import ir.metrix.internal.MetrixThreads

class UserIdListenerSetter(private val listener: UserIdListener?) : () -> Unit {
    override fun invoke() {
        MetrixFacade.findComponent("Setting userId listener failed")?.userIdProvider()?.let { provider ->
            provider.userIdListener = listener
            // Deliver the user id right away if it is already known
            if (provider.userId.isNotEmpty()) {
                provider.userIdListener?.let {
                    MetrixThreads.runOnMain(UserIdNotifier(it, provider))
                }
            }
        }
    }
}

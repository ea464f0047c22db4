/*
 * Builds one DeferredDeeplinkHandler from session, network and registry components on the first
 * call and returns that same instance afterwards.
 */
package app.metrix.bridge

import app.metrix.di.ComponentRegistry
import app.metrix.network.NetworkCourierHolder
import app.metrix.session.SessionIdProviderHolder

internal object DeeplinkHandlerProvider {
    /**
     * Only getDeeplinkHandler assigns this; reading it directly before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var instance: DeferredDeeplinkHandler

    fun getDeeplinkHandler(): DeferredDeeplinkHandler {
        // The registry components must be ready by the first call, because construction reads them
        // here.
        if (!::instance.isInitialized) {
            instance = DeferredDeeplinkHandler(
                SessionIdProviderHolder.get(),
                NetworkCourierHolder.get(),
                ComponentRegistry.referrerComponent.deeplinkLauncher(),
                ComponentRegistry.referrerComponent.referrerStore(),
                ComponentRegistry.referrerComponent.context(),
                ComponentRegistry.metrixInternalComponent.applicationInfoHelper(),
                ComponentRegistry.referrerComponent.metrixStorage()
            )
        }
        return instance
    }
}

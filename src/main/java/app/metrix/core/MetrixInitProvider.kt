/*
 * Starts the SDK when Android creates this provider with the host app. It reads the manifest
 * config and the server URL. It then builds one MetrixComponent and publishes it to the registry,
 * the facade and the activity lifecycle. After that it starts referrer capture, deeplink waiting
 * and attribution. If the config fails, the SDK stays unstarted and the facade's component stays
 * null, so API calls only log a warning.
 */
package app.metrix.core

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import app.metrix.bridge.AttributionRequester
import app.metrix.bridge.ManifestConfigLoader
import app.metrix.bridge.MetrixFacade
import app.metrix.bridge.MoshiConfigurator
import app.metrix.bridge.ReferrerDeeplinkScanner
import app.metrix.bridge.SdkSignatureVerifier
import app.metrix.bridge.UserConfiguration
import app.metrix.di.ComponentRegistry
import app.metrix.di.MetrixComponent
import app.metrix.utils.Time
import app.session.AppConfig
import com.squareup.moshi.Moshi
import ir.metrix.MetrixManifestException
import ir.metrix.internal.MetrixException
import ir.metrix.internal.MetrixThreads
import ir.metrix.internal.ServerConfig
import logging.Logger
import util.ManifestReader

/** Started by Android with the host app: reads its manifest and starts the SDK. */
class MetrixInitProvider : ContentProvider() {
    /**
     * Filled in by loadManifestConfig with the tracker token, store name and device-id setting.
     */
    val userConfiguration = UserConfiguration()
    val signatureVerifier = SdkSignatureVerifier()

    override fun onCreate(): Boolean {
        // By onCreate Android has attached the provider's context, so the non-null assertion
        // holds.
        val application = context!!.applicationContext as Application
        val manifestReader = ManifestReader(application)
        val serverConfig = try {
            ManifestConfigLoader(manifestReader, userConfiguration, signatureVerifier).loadManifestConfig()
            // A missing serverUrl throws MetrixManifestException, which is a MetrixException, so
            // it takes the same catch as other config errors.
            ServerConfig(
                manifestReader.getString("metrix_serverUrl")
                    ?: throw MetrixManifestException("Unable to find serverUrl in application manifest")
            )
        } catch (e: MetrixException) {
            Logger.error("Initialization", "Metrix was not started", e)
            // Returns true even when start fails, so the provider still counts as loaded and the
            // app starts normally.
            return true
        }
        // Time.Adapter makes Time fields serialize as millisecond counts; MoshiConfigurator is
        // applied to the builder to add the remaining adapters.
        val moshi = Moshi.Builder().add(Time.Adapter).also(MoshiConfigurator).build()
        val component = MetrixComponent(application, moshi, serverConfig)
        // Both registry fields must be set before anything reads them, because they are lateinit
        // and throw on an early read.
        ComponentRegistry.referrerComponent = component
        ComponentRegistry.metrixInternalComponent = component
        MetrixFacade.component = component
        // Registered before any later steps so that activities created from now on are tracked.
        application.registerActivityLifecycleCallbacks(component.appLifecycleListener())

        val deeplinkHandler = component.deferredDeeplinkHandler()
        if (!deeplinkHandler.deferredDeeplinkLaunched) {
            // Only waits for referrers while no deferred deeplink has been launched, so a deeplink
            // is launched at most once across starts.
            component.deeplinkLauncher().waitForReferrers(ReferrerDeeplinkScanner(deeplinkHandler))
        }
        component.referrerStore().capture()
        val attributionManager = component.attributionManager()
        // Attribution is requested on the worker thread, and only while none is stored as
        // captured.
        if (!attributionManager.attributionCaptured) MetrixThreads.runOnWorker(AttributionRequester(attributionManager))
        Logger.info("Initialization", "Metrix started", "appId" to AppConfig.appId)
        return true
    }

    /**
     * The provider serves no data; every query and change returns null or zero.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

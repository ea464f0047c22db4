/*
 * Reads SDK settings from the application manifest into AppConfig, the user configuration and the
 * signature verifier. The app id must be read first, because parseSignature uses AppConfig.appId
 * as its decoding key.
 */
package app.metrix.bridge

import android.util.Log
import app.session.AppConfig
import ir.metrix.MetrixManifestException
import ir.metrix.internal.MetrixException
import util.ManifestReader

class ManifestConfigLoader(
    private val manifestReader: ManifestReader,
    private val userConfiguration: UserConfiguration,
    private val authentication: SdkSignatureVerifier
) {
    @Throws(MetrixException::class)
    fun loadManifestConfig() {
        // A missing or blank app id logs a warning and throws MetrixManifestException before any
        // other key is read.
        manifestReader.getRawString("metrix_appId")?.let { appId ->
            if (appId.isNotBlank()) {
                AppConfig.appId = appId
            } else {
                Log.w("Metrix", "Invalid appId provided in application manifest")
                throw MetrixManifestException("Invalid appId provided in application manifest")
            }
        } ?: run {
            Log.w("Metrix", "Unable to find appId in application manifest")
            throw MetrixManifestException("Unable to find appId in application manifest")
        }

        manifestReader.getString("metrix_trackerToken")?.let {
            userConfiguration.trackerToken = it
        }
        manifestReader.getString("metrix_storeName")?.let {
            userConfiguration.storeName = it
        }
        manifestReader.getString("metrix_signature")?.let {
            authentication.parseSignature(it)
        }
        // Device id collection stays enabled when the key is absent.
        userConfiguration.deviceIdCollectionEnabled =
            manifestReader.getBoolean("metrix_deviceId_collection_enabled", true)
    }
}

/*
 * Binds to the Bazaar referrer provider service and exposes its referrer bundle and install-begin
 * reporting through ReferrerConnection. bindReferrerService resolves the fixed component, checks
 * that it belongs to the Bazaar package and binds with this object as the ServiceConnection. The
 * connect and disconnect callbacks set or clear referrerService on a worker thread. Until then,
 * getReferrerBundle returns null and reportInstallBegin does nothing.
 */
package bazaar.referrer

import android.content.ComponentName
import android.content.Context
import android.content.Context.BIND_AUTO_CREATE
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.IBinder
import connection.ReferrerConnection
import ir.metrix.internal.MetrixThreads
import app.metrix.utils.Time

class BazaarReferrerConnection(
    private val appContext: Context,
    private val onConnected: () -> Unit
) : ReferrerConnection, ServiceConnection {

    private var referrerService: ReferrerProviderService? = null

    private fun queryReferrerService(intent: Intent): ResolveInfo? {
        return appContext.packageManager.queryIntentServices(intent, 0).let { infos ->
            if (infos.isNotEmpty()) infos.first() else null
        }
    }

    /**
     * A null class name counts as not found, and the package name must match exactly.
     */
    private fun isBazaarService(packageName: String?, className: String?) =
        "com.farsitel.bazaar" == packageName && className != null

    override fun getReferrerBundle(): Bundle? =
        referrerService?.getReferrerBundle(appContext.packageName)

    override fun reportInstallBegin(installBeginTime: Time) {
        referrerService?.reportInstallBegin(appContext.packageName, installBeginTime.toMillis())
    }

    /**
     * Establish a connection between Bazaar and the current app
     *
     * @return True if we found valid and available Bazaar service, Otherwise False
     */
    fun bindReferrerService(): Boolean {
        val serviceIntent =
            Intent("com.cafebazaar.referrer.BIND").setComponent(
                ComponentName(
                    "com.farsitel.bazaar",
                    "com.farsitel.bazaar.referrerprovider.ReferrerProviderServiceImpl"
                )
            )
        queryReferrerService(serviceIntent)?.serviceInfo?.let { serviceInfo ->
            if (isBazaarService(serviceInfo.packageName, serviceInfo.name)) {
                // The result of bindService is returned; false is returned when no service
                // resolves or the package differs.
                return appContext.bindService(serviceIntent, this, BIND_AUTO_CREATE)
            }
        }
        return false
    }

    fun unbindReferrerService() = appContext.unbindService(this)

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        MetrixThreads.runOnWorker {
            // queryLocalInterface yields the implementation when the service runs in this process;
            // otherwise the binder is wrapped in a Stub.Proxy for cross-process calls. A null
            // binder leaves referrerService null.
            referrerService = service?.let { safeService ->
                safeService.queryLocalInterface("com.farsitel.bazaar.referrerprovider.ReferrerProviderService")
                        as? ReferrerProviderService
                        ?: ReferrerProviderService.Stub.Proxy(safeService)
            }
            // onConnected runs after the assignment, so it can already read the bundle.
            onConnected()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        MetrixThreads.runOnWorker {
            referrerService = null
        }
    }
}

// Stand-in for Bazaar's referrer service, which runs in the Bazaar app and can't be had here: it
// answers the referrer it is given and keeps the install-begin time it is told.
package stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import bazaar.referrer.ReferrerProviderService
import org.robolectric.Shadows.shadowOf
import referrer.Referrer

class BazaarReferrerService(private val referrer: String) : ReferrerProviderService.Stub() {
    var installBeginTime: Long? = null

    override fun getReferrerBundle(packageName: String) =
        Bundle().apply { putString(Referrer.REFERRER_KEY, referrer) }

    override fun reportInstallBegin(packageName: String, installBeginTime: Long) {
        this.installBeginTime = installBeginTime
    }

    /** Makes this service the one the app finds and binds as Bazaar's. */
    fun install(application: Application) {
        val component = ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.referrerprovider.ReferrerProviderServiceImpl")
        val intent = Intent("com.cafebazaar.referrer.BIND").setComponent(component)
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, this)
        shadowOf(application.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = component.packageName; name = component.className }
        })
    }
}

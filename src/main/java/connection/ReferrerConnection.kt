/*
 * Connects to a store's referrer service and exchanges the referrer bundle and install-begin time.
 */
package connection

import android.os.Bundle
import app.metrix.utils.Time

interface ReferrerConnection {
    fun getReferrerBundle(): Bundle?

    fun reportInstallBegin(installBeginTime: Time)
}

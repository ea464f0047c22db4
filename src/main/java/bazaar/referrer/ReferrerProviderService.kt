/*
 * Implements Bazaar's referrer service binder protocol in both directions. Stub is the service
 * side: it checks the interface token, dispatches the two call codes and writes replies. Proxy is
 * the client side: it writes the token and arguments, transacts, rethrows any remote exception and
 * reads the result. Both sides must agree on codes, argument order and the presence flag that
 * precedes the Bundle.
 */
package bazaar.referrer

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/** Bazaar's referrer service interface, as its binder carries it. */
interface ReferrerProviderService : IInterface {
    /**
     * Returns null when there is no referrer bundle; this crosses the binder as a 0 flag with no
     * Bundle after it.
     */
    fun getReferrerBundle(packageName: String): Bundle?

    fun reportInstallBegin(packageName: String, installBeginTime: Long)

    /** The service side: an implementation extends this and is handed out as the binder. */
    abstract class Stub : Binder(), ReferrerProviderService {
        init {
            // Lets queryLocalInterface return this object for callers in the same process, so they
            // skip parceling.
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Other codes go to Binder's own handling, which covers system transactions such as
            // the interface query.
            if (code != GET_REFERRER_BUNDLE && code != REPORT_INSTALL_BEGIN) return super.onTransact(code, data, reply, flags)
            // Throws a SecurityException unless the caller wrote this DESCRIPTOR first.
            data.enforceInterface(DESCRIPTOR)
            val packageName = data.readString()!!
            if (code == GET_REFERRER_BUNDLE) {
                val bundle = getReferrerBundle(packageName)
                reply?.run {
                    writeNoException()
                    // Writes 1 followed by the bundle, or 0 alone, matching the flag the Proxy
                    // reads.
                    writeInt(if (bundle == null) 0 else 1)
                    bundle?.writeToParcel(this, 0)
                }
            } else {
                // The install-begin time follows the package name, in the order the Proxy writes
                // them.
                reportInstallBegin(packageName, data.readLong())
                reply?.writeNoException()
            }
            return true
        }

        /** The client side for a service in another process. */
        class Proxy(private val remote: IBinder) : ReferrerProviderService {
            override fun asBinder() = remote

            override fun getReferrerBundle(packageName: String): Bundle? =
                transact(GET_REFERRER_BUNDLE, { writeString(packageName) }) {
                    // readException has already consumed the error header, so the next int is the
                    // presence flag.
                    if (readInt() != 0) Bundle.CREATOR.createFromParcel(this) else null
                }

            override fun reportInstallBegin(packageName: String, installBeginTime: Long) =
                transact(REPORT_INSTALL_BEGIN, { writeString(packageName); writeLong(installBeginTime) }) {}

            private fun <T> transact(code: Int, write: Parcel.() -> Unit, read: Parcel.() -> T): T {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.write()
                    // Flags 0 makes a blocking two-way call, so the reply is filled when transact
                    // returns.
                    remote.transact(code, data, reply, 0)
                    // Rethrows an exception the service wrote into the reply, before any result is
                    // read.
                    reply.readException()
                    return reply.read()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }

        companion object {
            const val DESCRIPTOR = "com.farsitel.bazaar.referrerprovider.ReferrerProviderService"
            /**
             * The two codes must keep these values and order on both sides.
             */
            const val GET_REFERRER_BUNDLE = FIRST_CALL_TRANSACTION
            const val REPORT_INSTALL_BEGIN = FIRST_CALL_TRANSACTION + 1
        }
    }
}

package app.metrix.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkInfoHelper(private val context: Context) {
    class NetworkInfo(val networkType: String)

    @Suppress("DEPRECATION")
    fun getNetworkInfo() = NetworkInfo(
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.typeName?.lowercase() ?: "none"
    )
}

/** Application details for the SDK's components; none is read yet. */
class ApplicationInfoHelper

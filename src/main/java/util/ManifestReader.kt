package util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/** Reads the host app's `<meta-data>` values. */
class ManifestReader(context: Context) {
    private val metaData = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()

    /** The value as text, whatever type the manifest gave it. */
    @Suppress("DEPRECATION")
    fun getRawString(key: String) = metaData.get(key)?.toString()

    fun getString(key: String): String? = metaData.getString(key)

    fun getBoolean(key: String, default: Boolean) = metaData.getBoolean(key, default)
}

object UrlUtils {
    /** The value of [key] in a query such as `a=1&b=2`, alone or after a `?`. */
    fun getQueryParameter(text: String, key: String) =
        text.split('?', '&').firstOrNull { it.startsWith("$key=") }?.substringAfter('=')
}

/*
 * Formats each log call into one line, "[tag] message" followed by its key-value pairs, and writes
 * it to Android's log under the single tag Metrix. The tag argument therefore shows only inside
 * the text, and the error variant also hands its throwable to Log.e.
 */
package logging

import android.util.Log

/** The SDK's logger: each line carries a tag and its key-value pairs. */
object Logger {
    private const val TAG = "Metrix"

    fun verbose(tag: String, message: String, vararg data: Pair<String, Any?>) = Log.v(TAG, line(tag, message, data))

    fun debug(tag: String, message: String, vararg data: Pair<String, Any?>) = Log.d(TAG, line(tag, message, data))

    fun info(tag: String, message: String, vararg data: Pair<String, Any?>) = Log.i(TAG, line(tag, message, data))

    fun warn(tag: String, message: String, vararg data: Pair<String, Any?>) = Log.w(TAG, line(tag, message, data))

    fun error(tag: String, message: String, throwable: Throwable?, vararg data: Pair<String, Any?>) =
        Log.e(TAG, line(tag, message, data), throwable)

    /**
     * With tag Network, message Failed and ("code" to 404), the line reads "[Network] Failed
     * code: 404"; each pair adds two spaces before it, and no data leaves just the bracketed tag
     * and message.
     */
    private fun line(tag: String, message: String, data: Array<out Pair<String, Any?>>) =
        "[$tag] $message" + data.joinToString("") { "  ${it.first}: ${it.second}" }
}

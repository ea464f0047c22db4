/*
 * Helpers for building JSON by hand: a non-negative modulo, a recursive null-stripper for nested
 * maps, and a routine that writes a map as a JSON object to a Moshi JsonWriter, skipping nulls and
 * unsupported value types.
 */
package app.metrix.bridge

import app.metrix.log.MetrixLog
import app.metrix.utils.Time
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Gives a result in 0 until other even for a negative receiver: -7L.floorMod(3) gives (-1 + 3) % 3
 * = 2.
 */
fun Long.floorMod(other: Int): Int = ((this % other + other) % other).toInt()

@Suppress("UNCHECKED_CAST")
fun removeNullValues(map: Map<String, Any?>): Map<String, Any> {
    val result = LinkedHashMap<String, Any>()
    map.forEach { (key, value) ->
        when (value) {
            is Map<*, *> -> result[key] = removeNullValues(value as Map<String, Any?>)
            // Drops null entries; a nested map whose values were all null is kept as an empty map.
            null -> return@forEach
            else -> result[key] = value
        }
    }
    return result
}

fun writeMap(
    moshi: Moshi,
    writer: JsonWriter,
    data: Map<String, Any?>
) {
    writer.beginObject()
    data.forEach { (key, value) ->
        if (value == null) return@forEach

        // Unsupported values such as lists are logged and skipped before writer.name, so no name
        // is written without a value.
        if (value !is String && value !is Boolean && value !is Number && value !is Long &&
            value !is Double && value !is Time && value !is Map<*, *>
        ) {
            MetrixLog.logger.warn(
                "Utils",
                "Unhandled json type found in serializing",
                "key" to key
            )
            return@forEach
        }

        writer.name(key)

        @Suppress("UNCHECKED_CAST")
        when {
            value is Map<*, *> -> writeMap(
                moshi,
                writer,
                value as Map<String, Any?>
            )
            value is String -> writer.value(value)
            value is Boolean -> writer.value(value)
            value is Number -> writer.value(value)
            value is Long -> writer.value(value)
            value is Double -> writer.value(value)
            value is Time -> writer.value(value.toMillis())
        }
    }

    writer.endObject()
}

/*
 * Wraps a free-form map as an event payload, and carries the currencies a revenue can use.
 */
package app.metrix.model

import app.metrix.bridge.removeNullValues
import app.metrix.bridge.writeMap
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** Free-form event data, written as a JSON object. */
class SerializedModel(val map: Map<String, Any?>) {
    /**
     * Writing goes through writeMap, which drops null values and values of types it does not
     * handle.
     */
    class Adapter(private val moshi: Moshi) : JsonAdapter<SerializedModel>() {
        override fun toJson(writer: JsonWriter, value: SerializedModel?) {
            if (value == null) writer.nullValue() else writeMap(moshi, writer, value.map)
        }

        /**
         * Reading assumes the JSON is an object, since any other value fails the cast; Moshi reads
         * every JSON number as a Double.
         */
        @Suppress("UNCHECKED_CAST")
        override fun fromJson(reader: JsonReader) =
            SerializedModel(removeNullValues(reader.readJsonValue() as Map<String, Any?>))
    }
}

enum class RevenueCurrency { IRR, USD, EUR }

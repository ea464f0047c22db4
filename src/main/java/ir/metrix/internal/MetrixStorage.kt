/*
 * Keeps SDK settings in the private "metrix" SharedPreferences file. Each method returns a
 * property delegate bound to one key. The delegate reads preferences on every get, with no caching
 * of its own, and writes with apply on every set. Objects are stored as JSON through the shared
 * Moshi adapters.
 */
package ir.metrix.internal

import android.content.Context
import com.squareup.moshi.Moshi
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The SDK's storage, kept in SharedPreferences. Each method gives a property delegate for one key;
 * [storedObject] keeps its value as JSON.
 */
class MetrixStorage(context: Context, private val moshi: Moshi) {
    /**
     * MODE_PRIVATE keeps the file readable only by the host app.
     */
    private val preferences = context.getSharedPreferences("metrix", Context.MODE_PRIVATE)

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    fun storedBoolean(key: String, default: Boolean) = delegate(
        { preferences.getBoolean(key, default) },
        { preferences.edit().putBoolean(key, it).apply() }
    )

    fun storedString(key: String, default: String) = delegate(
        { preferences.getString(key, default) ?: default },
        { preferences.edit().putString(key, it).apply() }
    )

    fun <T> storedObject(key: String, default: T, type: Class<T>): ReadWriteProperty<Any?, T> {
        // The adapter is built once per delegate, not on each read.
        val adapter = moshi.adapter(type)
        return delegate(
            { preferences.getString(key, null)?.let(adapter::fromJson) ?: default },
            { preferences.edit().putString(key, adapter.toJson(it)).apply() }
        )
    }

    /**
     * Shared by every method: get calls read, set calls write, and the owner object is ignored.
     */
    private fun <T> delegate(read: () -> T, write: (T) -> Unit) = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = read()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(value)
    }
}

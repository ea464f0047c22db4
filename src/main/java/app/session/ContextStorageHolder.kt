/*
 * Gives each holder its own new StorageBackend; the provider object fetches the holder from
 * ComponentRegistry's referrer component.
 */
package app.session

import android.content.Context
import app.metrix.di.ComponentRegistry
import storage.StorageBackend

class ContextStorageHolder(context: Context) {
    val store = StorageBackend()
}

object ContextStorageHolderProvider {
    fun get() = ComponentRegistry.referrerComponent.contextStorageHolder()
}

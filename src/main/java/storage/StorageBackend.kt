package storage

import app.metrix.utils.Time
import app.metrix.utils.TimeUtils

/** Records when the stored user data last changed. */
class StorageBackend {
    var lastUpdate: Time? = null
        private set

    fun update() {
        lastUpdate = TimeUtils.now()
    }
}

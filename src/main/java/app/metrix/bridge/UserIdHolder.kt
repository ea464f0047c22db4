package app.metrix.bridge

import app.session.ContextStorageHolder
import app.session.SessionMigrationSources
import ir.metrix.internal.c_2
import ir.metrix.internal.g_2
import logging.Logger

/**
 * Class to keep [userId] and notify the user id listener when value of [userId] changes.
 */
class UserIdHolder(
    private val lifecycle: ContextStorageHolder,
    private val legacySupport: SessionMigrationSources,
    metrixStorage: g_2
) {
    /**
     * Reads as an empty string until a non-null id is first stored.
     */
    private val userIdStorage = metrixStorage.w("metrix_user_id", "")
    var userId: String by userIdStorage
        private set

    var userIdListener: UserIdListener? = null

    fun updateUserId(id: String?) {
        // A null id changes nothing and notifies no one. A repeated id still notifies.
        if (id != null) {
            Logger.info("Event", "Updating userId", "New id" to id)
            userId = id
            lifecycle.store.update()
            userIdListener?.let {
                c_2.h {
                    // The listener receives the value read back through storage.
                    it.onUserIdReceived(userId)
                }
            }
        }
    }
}

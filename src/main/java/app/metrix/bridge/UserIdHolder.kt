/*
 * Keeps the user id in MetrixStorage. On each non-null update it stores the id, refreshes the
 * context store and tells the listener on the main thread.
 */
package app.metrix.bridge

import app.session.ContextStorageHolder
import app.session.SessionMigrationSources
import ir.metrix.internal.MetrixStorage
import ir.metrix.internal.MetrixThreads
import logging.Logger

/**
 * Class to keep [userId] and notify the user id listener when value of [userId] changes.
 */
class UserIdHolder(
    private val contextStorageHolder: ContextStorageHolder,
    private val legacySupport: SessionMigrationSources,
    metrixStorage: MetrixStorage
) {
    private val userIdStorage = metrixStorage.storedString("metrix_user_id", "")
    var userId: String by userIdStorage
        private set

    var userIdListener: UserIdListener? = null

    fun updateUserId(id: String?) {
        // A null id is ignored, with no logging, storing or notification.
        if (id != null) {
            Logger.info("Event", "Updating userId", "New id" to id)
            userId = id
            contextStorageHolder.store.update()
            userIdListener?.let {
                MetrixThreads.runOnMain {
                    // userId is read when the main-thread task runs, not when it was queued.
                    it.onUserIdReceived(userId)
                }
            }
        }
    }
}

/*
 * Creates one UserIdHolder on first request from the session and referrer providers, and returns
 * that same instance afterwards.
 */
package app.metrix.bridge

import app.session.ContextStorageHolderProvider
import app.session.SessionMigrationSourcesProvider
import app.metrix.di.ComponentRegistry

object UserIdHolderFactory {
    /**
     * Assigning instance directly replaces what getUserIdHolder returns.
     */
    var instance: UserIdHolder? = null

    fun getUserIdHolder(): UserIdHolder {
        return instance ?: UserIdHolder(
            contextStorageHolder = ContextStorageHolderProvider.get(),
            legacySupport = SessionMigrationSourcesProvider.get(),
            metrixStorage = ComponentRegistry.referrerComponent.metrixStorage()
        ).also {
            instance = it
        }
    }
}

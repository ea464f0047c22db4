/*
 * Groups a legacy database and a session ID provider into one read-only pair.
 */
package app.session

import app.metrix.session.SessionIdProviderHolder
import legacydb.LegacyDatabase
import sessionid.SessionIdProvider

class SessionMigrationSources(
    val legacyDatabase: LegacyDatabase,
    val sessionIdProvider: SessionIdProvider,
)

object SessionMigrationSourcesProvider {
    /**
     * Each call builds a new LegacyDatabase, while the ID provider comes from
     * SessionIdProviderHolder.
     */
    fun get() = SessionMigrationSources(LegacyDatabase(), SessionIdProviderHolder.get())
}

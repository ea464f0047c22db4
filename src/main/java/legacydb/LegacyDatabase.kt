package legacydb

/** The store of earlier SDK versions, kept beside the session id provider; nothing reads it yet. */
class LegacyDatabase

package ir.metrix.internal

open class MetrixException(message: String) : Exception(message)

/** The tracking server's base URL, read from the host app's manifest. */
class ServerConfig(val baseUrl: String)

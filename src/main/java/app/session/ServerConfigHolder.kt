/*
 * Wraps one ServerConfig in a read-only holder object.
 */
package app.session

import ir.metrix.internal.ServerConfig

class ServerConfigHolder(
    val serverConfig: ServerConfig
)

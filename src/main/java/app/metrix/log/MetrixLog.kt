/*
 * Gives the shared Logger a MetrixLog name; writeMap logs through it.
 */
package app.metrix.log

import logging.Logger

object MetrixLog {
    val logger = Logger
}

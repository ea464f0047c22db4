package ir.metrix

import app.metrix.bridge.AttributionStatus
import ir.metrix.internal.MetrixException

class MetrixManifestException(message: String) : MetrixException(message)

/** The attribution the server gave this user. */
data class AttributionData(val attributionStatus: AttributionStatus? = null)

/** The values the host app's SDK signature carries. */
class SDKSignature(val b: Int, val c: Int, val d: Int, val e: Int)

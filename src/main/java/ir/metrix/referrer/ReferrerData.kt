package ir.metrix.referrer

/** One captured install referrer. */
class ReferrerData(private val referrer: String?) {
    fun d() = referrer
}

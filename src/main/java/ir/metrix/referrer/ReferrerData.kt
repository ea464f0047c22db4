package ir.metrix.referrer

/** One captured install referrer. */
class ReferrerData(val referrer: String?)

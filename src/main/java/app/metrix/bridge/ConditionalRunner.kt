/*
 * runIfEnabled calls f and returns its result only while enabled is true; otherwise it returns
 * null without calling f.
 */
package app.metrix.bridge

class ConditionalRunner
{
    var firstValue = ""

    var secondValue = ""

    var enabled = true

    var attributes:MutableMap<String, String> = mutableMapOf()

    inline fun <T> runIfEnabled(f: () -> T): T? = if (enabled) f() else null
}

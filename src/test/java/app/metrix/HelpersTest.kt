/*
 * Unit tests of small bridge helpers: the SDK signature hash, JSON writing, null stripping,
 * floorMod and the enabled switch of ConditionalRunner. The expected strings are built by hand, so
 * any change in the order or formatting of the hashed text makes a test fail.
 */
package app.metrix

import app.metrix.bridge.ConditionalRunner
import app.metrix.bridge.SdkSignatureVerifier
import app.metrix.bridge.floorMod
import app.metrix.bridge.removeNullValues
import app.metrix.bridge.writeMap
import app.metrix.utils.Time
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.metrix.SDKSignature
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * Uppercase hex of the SHA-256 digest, the form the verifier's result is compared against.
     */
    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }

    @Test
    fun signatureHashPicksArgsBySortedKeyIndex() {
        // Sorted keys a, b, c hold x, y, z. The hashed text is the index, then the four signature
        // numbers, then the five picked values.
        val signature = SDKSignature(1, 2, 3, 4)
        val args = mapOf("c" to "z", "a" to "x", "b" to "y")
        val verifier = SdkSignatureVerifier()
        // Indexes 7, 1, 2, 3, 4 mod 3 pick b, b, c, a, b; -1 mod 3 picks c.
        assertEquals(sha256("71234yyzxy"), verifier.computeSignatureHash(signature, args, 7))
        // The text begins with -1, and floorMod keeps the first pick within the three keys.
        assertEquals(sha256("-11234zyzxy"), verifier.computeSignatureHash(signature, args, -1))
    }

    @Test
    fun jsonHelpersSkipNullsAndUnhandledTypes() {
        val buffer = Buffer()
        val data = mapOf(
            "s" to "v", "n" to null, "b" to true, "i" to 3, "t" to Time(2, TimeUnit.SECONDS),
            "m" to mapOf("x" to 1.5, "skip" to null), "list" to listOf(1)
        )
        writeMap(Moshi.Builder().build(), JsonWriter.of(buffer), data)
        // Null values and the list are dropped, a Time is written in milliseconds (2 seconds
        // becomes 2000) and nested maps are written in the same way.
        assertEquals("""{"s":"v","b":true,"i":3,"t":2000,"m":{"x":1.5}}""", buffer.readUtf8())
        // Nulls are removed at every depth, so the inner map keeps only d.
        assertEquals(mapOf("b" to mapOf("d" to 1)), removeNullValues(mapOf("a" to null, "b" to mapOf("c" to null, "d" to 1))))
        // floorMod gives a non-negative remainder: -7 mod 5 is 3, where Kotlin's % gives -2.
        assertEquals(listOf(3, 2), listOf((-7L).floorMod(5), 7L.floorMod(5)))
    }

    @Test
    fun conditionalRunnerRunsOnlyWhileEnabled() {
        val runner = ConditionalRunner()
        assertEquals("ran", runner.runIfEnabled { "ran" })
        runner.enabled = false
        // While disabled, the block is not run and null is returned.
        assertNull(runner.runIfEnabled<String> { throw AssertionError("ran while disabled") })
    }
}

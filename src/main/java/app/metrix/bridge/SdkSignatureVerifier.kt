/*
 * Holds the SDK signature parsed from the manifest and hashes request arguments with it.
 * parseSignature reverses a letter shift keyed by AppConfig.appId, decodes the result as URL-safe
 * Base64 and reads the JSON into signature. computeSignatureHash joins a timestamp, the signature
 * fields and chosen argument values into an uppercase hex SHA-256 string.
 */
package app.metrix.bridge

import android.util.Base64
import app.session.AppConfig
import com.squareup.moshi.Moshi
import ir.metrix.SDKSignature
import ir.metrix.internal.MetrixException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SdkSignatureVerifier {
    var signature: SDKSignature? = null

    /**
     * args must not be empty, since each of the five indices is taken modulo args.size. Each index
     * picks from the alphabetically sorted keys, so a timestamp of 7 with three args picks the
     * value under the second sorted key. Null values join as "null".
     */
    @Throws(NoSuchAlgorithmException::class)
    fun computeSignatureHash(signature: SDKSignature, args: Map<String, Any?>, timestamp: Long) =
        "$timestamp${signature.b}${signature.c}${signature.d}${signature.e}${
            listOf(
                timestamp.mod(args.size),
                signature.b.mod(args.size),
                signature.c.mod(args.size),
                signature.d.mod(args.size),
                signature.e.mod(args.size)
            ).map { args[args.keys.toList().sorted()[it]] }.joinToString("") { it.toString() }
        }".toSHA256()

    @Throws(MetrixException::class)
    fun parseSignature(encodedSignature: String) {
        var decodedSignature = ""
        var signatureIndex = 0
        val signatureFactor = AppConfig.appId
        // The app id is repeated until it is as long as the encoded text, giving one key character
        // for each position.
        while (encodedSignature.length > decodedSignature.length) {
            if (signatureIndex == signatureFactor.length) {
                signatureIndex = 0
            }
            decodedSignature += signatureFactor[signatureIndex++]
        }
        decodedSignature = (0 until encodedSignature.length)
                .map {
                    val encodedChar = encodedSignature[it]
                    val signatureChar = decodedSignature[it]
                    // Each letter becomes 'a' plus (letter minus key letter plus 40) mod 26,
                    // keeping its case. For example, 'c' under key 'a' gives (2 + 40) % 26 = 16,
                    // which is 'q'. Other characters pass through unchanged.
                    encodedChar.takeIf(Char::isLowerCase)
                        ?.let { 'a' + (it - signatureChar.toLowerCase() + 14 + 26) % 26 }
                        ?: encodedChar.takeIf(Char::isUpperCase)
                            ?.let { 'a' + (it.toLowerCase() - signatureChar.toLowerCase() + 14 + 26) % 26 }
                            ?.let(Char::toUpperCase) ?: encodedChar
                }
                .joinToString(separator = "")
                .un64()
                .toString(Charsets.UTF_8)
        // Any JSON failure or a null result becomes a MetrixException. A Base64 failure happens
        // above, outside this try, and is not converted.
        signature = try {
            Moshi.Builder().build().adapter(SDKSignature::class.java).fromJson(
                decodedSignature
            )
        } catch (e: Exception) {
            null
        } ?: throw MetrixException("Invalid SDK signature was provided")
    }

    private fun String.un64() = Base64.decode(this, Base64.URL_SAFE)

    private fun String.toSHA256(): String {
        val HEX_CHARS = "0123456789ABCDEF"
        val bytes = MessageDigest
            .getInstance("SHA-256")
            .digest(this.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            // Masking after the shift removes the sign extension of negative bytes, so byte -1
            // becomes "FF".
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }
}

/*
 * Round-trips data through SecurityApi. Strings, files, Flutter assets and byte scores are
 * decrypted with the same key SecurityUtil uses, request parameters are signed as a sorted query
 * string, and captcha tokens begin with an action name and, for SMS, the phone number. Failures
 * still reply once, with a three-entry error.
 */
package app.bridge

import com.dorrerix.security.SecurityUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** SecurityApi → SecurityPluginHandler → SecurityUtil and VerificationHelper. */
@RunWith(RobolectricTestRunner::class)
class SecurityApiTest : ApiTest() {
    @Test
    fun stringsFilesAndModelsAreDecryptedWithTheProjectKey() {
        // Non-ASCII text survives the round trip.
        val encrypted = value("SecurityApi", "encryptString", "秘密 text") as String
        assertEquals("秘密 text", value("SecurityApi", "decryptString", encrypted))
        val model = File(app.cacheDir, "m.enc").apply { writeBytes(SecurityUtil.encryptBytes(byteArrayOf(1, 2, 3))) }
        // With false, decryptTfLite reads from a file path; with true, the path names a Flutter
        // asset.
        assertArrayEquals(byteArrayOf(1, 2, 3), value("SecurityApi", "decryptTfLite", false, model.path) as ByteArray)
        // A Flutter asset of the example host, encrypted with the key in config.properties.
        val asset = value("SecurityApi", "decryptTfLite", true, "models/demo.tflite.enc") as ByteArray
        assertEquals("demo model weights: 0.25 0.5 0.75\n", String(asset))
        val plain = File(app.cacheDir, "m.txt")
        // decryptFileWithPath writes the decrypted bytes to the second path and replies [null].
        assertEquals(listOf(null), call("SecurityApi", "decryptFileWithPath", model.path, plain.path))
        assertArrayEquals(byteArrayOf(1, 2, 3), plain.readBytes())
        assertEquals("score", value("SecurityApi", "decryptSmartScore", SecurityUtil.encryptBytes("score".toByteArray())))
    }

    @Test
    fun requestsAreSignedAndVerified() {
        // The map's keys are sorted, so {b: 2, a: "x"} is signed as "a=x&b=2".
        val sign = value("SecurityApi", "requestSign", mapOf("b" to 2, "a" to "x")) as String
        assertEquals(SecurityUtil.sign("a=x&b=2"), sign)
        assertEquals(true, value("SecurityApi", "verifyRequest", "a=x&b=2", sign))
        // Changing any value, here b to 3, makes the same signature fail to verify.
        assertEquals(false, value("SecurityApi", "verifyRequest", "a=x&b=3", sign))
    }

    @Test
    fun captchaTokensNameTheActionAndPhone() {
        // true produces a bind token that includes the phone number; false produces a sms_code
        // token.
        assertTrue((value("SecurityApi", "captchaSMS", "13800000000", true) as String).startsWith("captcha:bind:13800000000:"))
        assertTrue((value("SecurityApi", "captchaSMS", "13800000000", false) as String).startsWith("captcha:sms_code:"))
        assertTrue((value("SecurityApi", "destroyAccountKey") as String).startsWith("captcha:close_account:"))
    }

    @Test
    fun aFailureStillRepliesOnceWithAnError() {
        val reply = call("SecurityApi", "decryptString", "not encrypted")
        assertEquals(3, reply.size)
        val missing = call("SecurityApi", "decryptTfLite", false, File(app.cacheDir, "none").path)
        // For a missing file, the second entry of the error reply is the exception's simple class
        // name.
        assertEquals(listOf(3, "FileNotFoundException"), listOf(missing.size, missing[1]))
    }
}

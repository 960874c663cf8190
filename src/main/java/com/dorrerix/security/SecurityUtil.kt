package com.dorrerix.security

import common.ContextHolder
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Properties
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The project's scheme: AES/CBC/PKCS5Padding with a random 16-byte IV in front of the cipher
 * text, strings as Base64, and HMAC-SHA256 signatures in hex. Both keys come from the SHA-256 of
 * securityKey in assets/config.properties.
 */
object SecurityUtil {
    private val keyBytes: ByteArray by lazy {
        val context = ContextHolder.getInstance().context ?: error("SecurityUtil needs the application context")
        val properties = Properties().apply { context.assets.open("config.properties").use { load(it) } }
        val key = properties.getProperty("securityKey") ?: error("securityKey missing from config.properties")
        MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
    }

    private fun cipher(mode: Int, iv: ByteArray): Cipher =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(keyBytes.copyOf(16), "AES"), IvParameterSpec(iv))
        }

    fun encryptBytes(plain: ByteArray): ByteArray {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return iv + cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain)
    }

    fun decryptBytes(encrypted: ByteArray): ByteArray =
        cipher(Cipher.DECRYPT_MODE, encrypted.copyOf(16)).doFinal(encrypted, 16, encrypted.size - 16)

    fun encryptString(text: String): String = Base64.getEncoder().encodeToString(encryptBytes(text.toByteArray()))

    fun decryptString(text: String): String = String(decryptBytes(Base64.getDecoder().decode(text)))

    fun encryptFile(file: File): ByteArray = encryptBytes(file.readBytes())

    fun decryptFileWithPath(encryptedPath: String, decryptedPath: String) {
        File(decryptedPath).writeBytes(decryptBytes(File(encryptedPath).readBytes()))
    }

    /** The decrypted score data as text. */
    fun decryptSmartScore(bytes: ByteArray): Any? = String(decryptBytes(bytes))

    fun sign(data: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(keyBytes, "HmacSHA256")) }
        return mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    fun verifySignature(data: String, sign: String): Boolean =
        MessageDigest.isEqual(sign(data).toByteArray(), sign.lowercase().toByteArray())

    /** The signature of params as "key=value" pairs sorted by key and joined with "&". */
    fun signParams(params: Map<Any?, Any?>): Any? =
        sign(params.entries.sortedBy { it.key.toString() }.joinToString("&") { "${it.key}=${it.value ?: ""}" })
}

/*
 * Hashes data with MessageDigest, and the public helpers cover MD5 only. A string goes to UTF-8
 * bytes, then to a 16-byte MD5 digest, then to hex through toHex.
 */
package app.common

import app.util.toHex
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.text.Charsets.UTF_8

object EncryptUtils{
    private var DES_CIPHER_TRANSFORMATION = "DES/ECB/NoPadding"
    private val DES_ALGORITHM = "DES"
    private var TRIPLE_DES_CIPHER_TRANSFORMATION = "DESede/ECB/NoPadding"
    private val TRIPLE_DES_ALGORITHM = "DESede"
    private var AES_CIPHER_TRANSFORMATION = "AES/ECB/NoPadding"
    private val AES_ALGORITHM = "AES"


    /**
     * "MD2"、"MD5"或是"SHA-1"、"SHA-256"、"SHA-384"、"SHA-512"
     */
    private fun digest(data: ByteArray, algorithm: String): ByteArray =
            try {
                // A new MessageDigest is made on each call, so calls share no state. An unknown
                // algorithm is logged and yields an empty array instead of throwing.
                MessageDigest.getInstance(algorithm).run {
                    update(data)
                    digest()
                }
            } catch (e: NoSuchAlgorithmException) {
                Logger.errorThrowable("EncryptUtils", e)
                ByteArray(0)
            }


    fun md5(data: ByteArray): ByteArray = digest(data, "MD5")

    /**
     * Encoding is fixed at UTF-8, so the same text gives the same hash on every device.
     */
    fun md5String(data: String): String = md5Hex(data.toByteArray(UTF_8))

    fun md5Hex(data: ByteArray): String = md5(data).toHex()

}

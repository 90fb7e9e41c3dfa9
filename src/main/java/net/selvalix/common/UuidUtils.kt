/*
 * Turns a UUID into a short hex user id, a 16-byte array, or a SQLite blob literal.
 */
package net.selvalix.common

import java.util.UUID

object UuidUtils {

    fun toUserId(uuid: UUID) : String {
        val long1 = uuid.mostSignificantBits
        val long2 = uuid.leastSignificantBits

        // XOR folds the two 64-bit halves into one value. toHexString drops leading zeros, so the
        // id can be shorter than 16 characters.
        val result : Long = (long1 xor long2)

        return java.lang.Long.toHexString(result)
    }

    fun toByteArray(uuid: UUID) : ByteArray {
        val uuidString = uuid.toString()
        return hexStringToByteArray(uuidString.replace("-".toRegex(), ""))
    }

    /**
     * Reads two hex digits per byte, high digit first; the 32 digits of a dashless UUID give 16
     * bytes.
     */
    private fun hexStringToByteArray(s: String): ByteArray {
        val len = s.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            data[i / 2] = ((Character.digit(s[i], 16) shl 4) + Character.digit(s[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    @JvmStatic
    fun uuidToSqlLiteString(uuid: UUID) : String {
        // Produces SQLite blob literal syntax, X'…' around 32 hex digits.
        return "X'" + uuid.toString().replace("-".toRegex(), "") + "'"
    }

}

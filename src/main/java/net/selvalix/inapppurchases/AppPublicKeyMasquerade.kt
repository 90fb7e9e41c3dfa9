/*
 * Builds one long string from a string resource, several literal segments and the digits of a
 * per-instance counter. The counter is inserted at two points and changes on every call, so the
 * result depends on how many times the same instance has been asked.
 */
package net.selvalix.inapppurchases

import android.content.Context

import net.selvalix.farm.R

class AppPublicKeyMasquerade(context: Context) {
    private var eight = 213
    private val something: String = context.getString(R.string.something)

    init {
        // The init block runs after the property initializers, so the counter always starts at 0,
        // not 213.
        eight = 0
    }

    // Assembles the key from the string resource and literal parts; the counter supplies the digits placed between them.
    fun getIt(): String {
        // Each call raises the counter by 8 before turning it into text. A new instance inserts
        // "8" on its first call and "16" on its second.
        eight += 6
        eight++
        eight++
        val s = eight.toString()
        return something + "Av795Ck7wzdLQOl7a7w5PRy8chv7c236y76uCtE8lwB3fTDyT+sbYBLBFEbvpgov4Y" +
                "6lTnuW8dY8xkQ/NQrIxcH8zIT0A2QfHUGWfaSDVV8z3M5ckM4eo2WsX+lXUO2" +
                "L+6gV" + s + "+I5X0fU8EZ+mG+eOF1jmSX/d9QdJrioXEXwlQjCC6eWeMl3oKpX" +
                "v3r0LSFaeLq9wRpXY68InfTn" + s + "9Uz" +
                "B2BFg5SQJUUZIQp4AnRTnXWSkA0sfUV5yw4RkzYRH8QaVhgZ93C9D7aki" +
                "Tu0vm" +
                "JPiqf7Um3k41Qpjbh3h//eDivqjD/59g1WkbM14f57R+962jNg32HMxpVfr08xJAH9wTwIDAQAB"
    }

    companion object {
        private const val four = "4"
    }
}

/*
 * Validates credentials, returning the first failing check as an Exception whose message names the
 * problem, or null when all checks pass.
 */
@file:JvmName("EmailAndPasswordKt")

package selvalix.common.data.repository

import android.util.Patterns

/**
 * Checks run in this order, so an empty email reports EmailIsEmpty rather than
 * EmailAddressInvalid.
 */
fun EmailAndPassword.validate(): Exception? {
	if (email.isEmpty()) return Exception("EmailIsEmpty")
	if (isNotAValidEmail(email)) return Exception("EmailAddressInvalid")
	if (password.isEmpty()) return Exception("PasswordIsEmpty")
	if (!isValidPassword()) return Exception("InValidPassword")
	return null
}

private fun isNotAValidEmail(email: String) =
	!Patterns.EMAIL_ADDRESS.toRegex().matches(email)

/**
 * The whole password must match: it needs a digit, a lowercase letter, an uppercase letter and at
 * least 8 characters, so "Abcdefg1" passes and "abcdefg1" fails.
 */
fun EmailAndPassword.isValidPassword() = password.matches(Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,}"))

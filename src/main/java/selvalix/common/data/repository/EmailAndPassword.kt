/*
 * Mutable email and password pair, Serializable so it can be passed in a Bundle.
 */
package selvalix.common.data.repository

import java.io.Serializable

data class EmailAndPassword(
	var email: String,
	var password: String,
) : Serializable

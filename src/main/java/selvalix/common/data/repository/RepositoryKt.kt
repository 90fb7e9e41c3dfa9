/*
 * Private info-level log helper tagged "repository:"; it returns Log.i's byte count.
 */
@file:JvmName("RepositoryKt")

package selvalix.common.data.repository

import android.util.Log

private fun logInfo(text: String): Int {
	return Log.i("repository:", text)
}

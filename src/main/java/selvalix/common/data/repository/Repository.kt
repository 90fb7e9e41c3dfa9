/*
 * Injected repository that holds the user identity and an OkHttp client for network queries.
 */
package selvalix.common.data.repository

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import selvalix.common.data.identity.Identity

/**
 * Singleton scope means the injector gives every consumer the same instance.
 */
@Singleton
class Repository @Inject constructor(
	context: Context,
	val identity: Identity,
	private val okHttpClient: OkHttpClient
) {

	fun queryHomeScreen(): String {
		return TODO("implement query home screen")
	}

}

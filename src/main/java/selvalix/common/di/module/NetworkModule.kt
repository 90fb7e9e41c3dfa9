/*
 * Dagger module that builds the HTTP client and the user identity as singletons. A debug config
 * flag sets the logging interceptor's level, and that interceptor is the only one added to the
 * OkHttpClient. The Identity is restored from storage built on the injected Context, and it falls
 * back to a token-less initial state.
 */
package selvalix.common.di.module

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import selvalix.common.SelvalixConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import selvalix.common.data.identity.Identity
import selvalix.common.data.identity.IdentityStorage
import selvalix.common.data.identity.IdentityStorageInSharedPrefs
import android.content.Context

@Module
class NetworkModule {
    @Provides
    @Singleton
    fun provideInterceptor(): HttpLoggingInterceptor {
        val interceptor = HttpLoggingInterceptor()
        // BODY level logs full request and response bodies, headers included, so only debug
        // builds use it.
        interceptor.level = if (SelvalixConfig.Debugging.LOG_HTTP_BODIES) HttpLoggingInterceptor.Level.BODY
            else HttpLoggingInterceptor.Level.NONE
        return interceptor
    }
    @Provides
    @Singleton
    fun provideOkHttpClient(interceptor: HttpLoggingInterceptor): OkHttpClient {
        // At level NONE the interceptor stays in the chain but logs nothing.
        return OkHttpClient.Builder().addInterceptor(interceptor).build()
    }
    @Provides
    @Singleton
    fun provideIdentity(
        storage: IdentityStorage
    ): Identity {
        // If storage returns null, Identity starts in InitialStateWithoutToken instead of failing
        // the injection.
        val state = storage.loadStateOrReturnNull() ?: Identity.State.InitialStateWithoutToken()
        return Identity(
            storage
            , state
        )
    }
    @Provides
    @Singleton
    fun provideIdentityStorage(
        context: Context
    ) : IdentityStorage {
        return IdentityStorageInSharedPrefs(context)
    }
}

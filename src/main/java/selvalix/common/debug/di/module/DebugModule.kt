/*
 * Provides the debug singletons for dependency injection: a Retrofit UserSourceApi built on the
 * shared OkHttpClient with RxJava2 and Gson support, and a DebugRuntimeSettings for the given
 * Context.
 */
package selvalix.common.debug.di.module

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import selvalix.common.debug.repository.UserSourceApi
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class DebugModule {

    @Provides
    @Singleton
    fun provideUserSourceApi(
        okHttpClient: OkHttpClient

    ): UserSourceApi = Retrofit.Builder()
        .client(okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl("https://docs.google.com")
        .build()
        .create(UserSourceApi::class.java)

    @Provides
    @Singleton
    fun provideDebugRuntimeSettings(context: Context) = DebugRuntimeSettings(context)
}

/*
 * Dagger module that supplies application-wide singletons: the Application, also exposed as
 * Context, and an AppInstance built from storage. The storage is created from that Context, and
 * the AppInstance provider loads its saved state once, when it is first requested.
 */
package selvalix.common.di.module

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import selvalix.common.data.appinstance.AppInstance
import selvalix.common.data.appinstance.AppInstanceStorage
import selvalix.common.data.appinstance.AppInstanceStorageInSharedPrefs

@Module
class AppModule(private val application: Application) {
    @Provides
    @Singleton
    fun provideContext(): Context = application
    @Provides
    @Singleton
    fun provideApplication() = application

    @Provides
    @Singleton
    fun provideAppInstance(
        storage: AppInstanceStorage
    ): AppInstance{
        // Saved state is read synchronously here, and @Singleton keeps the read from repeating on
        // later injections.
        val state = storage.loadState()
        return AppInstance(
            storage
            , state
        )
    }

    @Provides
    @Singleton
    fun provideAppInstanceStorage(context: Context) : AppInstanceStorage{
        return AppInstanceStorageInSharedPrefs(context)
    }


}

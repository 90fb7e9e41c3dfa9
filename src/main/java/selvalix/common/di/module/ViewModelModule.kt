/*
 * Binds each listed ViewModel into a Dagger multibound map from ViewModel class to ViewModel
 * instance, keyed through ViewModelKey. A new ViewModel can be reached through that map only after
 * a matching @Binds @IntoMap entry is added here. Two entries with the same key fail the Dagger
 * build.
 */
package selvalix.common.di.module

import androidx.lifecycle.ViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap
import selvalix.common.ui.viewmodel.AppInfoViewModel
import selvalix.common.ui.viewmodel.ErrorWhichLocksAppViewModel
import selvalix.common.ui.viewmodel.MainActivityViewModel
import selvalix.common.ui.viewmodel.SignInViewModel
import selvalix.common.ui.viewmodel.SplashViewModel

@Module
abstract class ViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(AppInfoViewModel::class)
    internal abstract fun bindAppInfoViewModel(vm: AppInfoViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ErrorWhichLocksAppViewModel::class)
    internal abstract fun bindErrorWhichLocksAppViewModel(vm: ErrorWhichLocksAppViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MainActivityViewModel::class)
    internal abstract fun bindMainActivityViewModel(vm: MainActivityViewModel): ViewModel


    @Binds
    @IntoMap
    @ViewModelKey(SignInViewModel::class)
    internal abstract fun bindSignInViewModel(vm: SignInViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SplashViewModel::class)
    internal abstract fun bindSplashViewModel(vm: SplashViewModel): ViewModel

}

/*
 * Dagger module binding GooglePlayBillingWrapper to an anonymous implementation under @Singleton,
 * so a component that includes it builds one instance and reuses it for every injection. It binds
 * the same type as LeanGooglePlayBillingModule, so Dagger rejects any component that includes both
 * modules.
 */
package selvalix.googleplay.di

import androidx.appcompat.app.AppCompatActivity

import dagger.Module
import dagger.Provides

import io.reactivex.Observable

import javax.inject.Singleton

import selvalix.googleplay.model.GooglePlayBillingWrapper
import selvalix.googleplay.model.PurchasesOrNone

@Module
class GooglePlayBillingModule {
    @Provides
    @Singleton
    fun provideBillingHelper(): GooglePlayBillingWrapper {

        return object : GooglePlayBillingWrapper {
            override suspend fun getCurrentlyActiveSubscriptions(): String {
                TODO("not implemented")
            }

            override fun init(activity: AppCompatActivity) {
                TODO("not implemented")
            }

            override fun freeResources() {
                TODO("not implemented")
            }

            override fun doPurchase(sku: String) {
                TODO("not implemented")
            }

            override fun listenToPurchases(): Observable<PurchasesOrNone> {
                TODO("not implemented")
            }

        }
    }
}

/*
 * Dagger module included by FarmFreeGooglePlayAppComponent that binds GooglePlayBillingWrapper to
 * an anonymous implementation. @Singleton makes the component create it once and share it across
 * all injections; because GooglePlayBillingModule binds the same type, a component may list only
 * one of the two modules.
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
class LeanGooglePlayBillingModule  {

    @Provides
    @Singleton
    fun provideBillingWrapper() : GooglePlayBillingWrapper {
        return object : GooglePlayBillingWrapper {
            override suspend fun getCurrentlyActiveSubscriptions(): String {
                TODO("not implemented")
            }

            override fun freeResources() {
                TODO("not implemented")
            }

            override fun init(activity: AppCompatActivity) {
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

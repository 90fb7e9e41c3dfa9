/*
 * Application base class that initializes the ThreeTen backport at startup.
 */
package selvalix

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen

open class AndroidThreeTenApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
    }
}

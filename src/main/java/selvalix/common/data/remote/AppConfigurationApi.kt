/*
 * Retrofit endpoint that fetches the app configuration from a full URL supplied by the caller,
 * emitted as an Observable.
 */
package selvalix.common.data.remote

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface AppConfigurationApi {
    @GET
    fun getAppConfiguration(@Url url:String):Observable<AppConfigurationResponse>
}

/*
 * Retrofit interface whose single GET returns the raw document body wrapped in an RxJava2 Result.
 */
package selvalix.common.debug.repository

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.GET

interface UserSourceApi {

    @GET("https://docs.google.com/document/d/e/asdasd")
    fun getUserDocument(): Observable<Result<ResponseBody>>
}

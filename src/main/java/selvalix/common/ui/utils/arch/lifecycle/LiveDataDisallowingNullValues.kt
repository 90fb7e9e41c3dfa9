/*
 * Wraps a MutableLiveData so callers can only set non-null values of T and observers get the value
 * unwrapped. If an observer ever receives null, it throws an exception that names the origin
 * string.
 */
package selvalix.common.ui.utils.arch.lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class LiveDataDisallowingNullValues<T: Any> {

    private val liveData = MutableLiveData<T>()

    fun postValue(value: T) {
        liveData.postValue(value)
    }

    fun setValue(value: T) {
        liveData.value = value
    }

    fun getValue() = liveData.value

    fun observe(owner: LifecycleOwner, callback: (T) -> Unit, origin: String) {
        liveData.observe(owner, Observer { value ->
            if (value != null) {
                callback(value)
            } else {
                throw Exception("Null values are not supported. (Origin='$origin').")
            }
        })
    }
}

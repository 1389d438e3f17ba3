package q1

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * A screen's scan round: signal() starts one (true), reset() ends it (false); the screen observes
 * it to show the scanning views or the search-again ones.
 */
class ViewModelScopes private constructor() : LiveData<Boolean>() {
    fun signal() = postValue(true)

    fun reset() = postValue(false)

    companion object {
        fun create() = ViewModelScopes()
    }
}

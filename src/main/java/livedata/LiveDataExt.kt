package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import kotlin.reflect.KProperty1

/** Sets the state made by [reducer] from the current one (main thread). */
fun <S> MutableLiveData<S>.setState(reducer: S.() -> S) {
    value = value?.let(reducer)
}

/** Posts the state made by [reducer] from the current one (any thread). */
fun <S> MutableLiveData<S>.postState(reducer: S.() -> S) {
    postValue(value?.let(reducer))
}

/** Posts a one-off event (any thread). */
fun <E> MutableLiveData<E>.postEvent(event: E) {
    postValue(event)
}

/** Observes one property of the state, called only when that property changes. */
fun <S, A> LiveData<S>.observeState(owner: LifecycleOwner, property: KProperty1<S, A>, action: (A) -> Unit) {
    map { property.get(it) }.distinctUntilChanged().observe(owner) { action(it) }
}

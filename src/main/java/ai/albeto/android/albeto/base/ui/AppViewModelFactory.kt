package ai.albeto.android.albeto.base.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dispatchers.CoroutineDispatchers
import network.CloudApi
import network.CloudClient

/**
 * Builds the app's view models, which take their dependencies in the constructor: the coroutine
 * dispatchers, and repositories over the one backend client (each repository is built from
 * [CloudClient.api]).
 */
object AppViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor = modelClass.constructors.maxByOrNull { it.parameterCount }
            ?: throw IllegalArgumentException("no public constructor in $modelClass")
        val arguments = constructor.parameterTypes.map { type ->
            if (type == CoroutineDispatchers::class.java) CoroutineDispatchers()
            else type.getConstructor(CloudApi::class.java).newInstance(CloudClient.api)
        }
        return modelClass.cast(constructor.newInstance(*arguments.toTypedArray()))!!
    }
}

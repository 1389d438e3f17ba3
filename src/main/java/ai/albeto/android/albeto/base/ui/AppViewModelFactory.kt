package ai.albeto.android.albeto.base.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dispatchers.CoroutineDispatchers
import network.CloudApi
import network.CloudClient
import scheduler.SchedulerProvider
import v1.DeviceStatusRepository

/**
 * Builds the screens' view models, whose constructors take the app's dispatchers, schedulers and
 * repositories: each constructor parameter is handed the app's one instance of its type.
 */
object AppViewModelFactory : ViewModelProvider.Factory {
    private val schedulerProvider by lazy { SchedulerProvider() }

    private fun instanceOf(type: Class<*>): Any = when (type) {
        CoroutineDispatchers::class.java -> CoroutineDispatchers()
        SchedulerProvider::class.java -> schedulerProvider
        DeviceStatusRepository::class.java -> DeviceStatusRepository(schedulerProvider)
        // the repositories, each over the one backend client
        else -> type.getConstructor(CloudApi::class.java).newInstance(CloudClient.api)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor = modelClass.declaredConstructors.maxByOrNull { it.parameterCount }
            ?: throw IllegalArgumentException("$modelClass has no constructor")
        constructor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return constructor.newInstance(*constructor.parameterTypes.map { instanceOf(it) }.toTypedArray()) as T
    }
}

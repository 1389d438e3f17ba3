package ai.albeto.android.albeto.base.ui

import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.api.repository.TagRepository
import ai.albeto.android.albeto.anew.api.repository.UserRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dispatchers.CoroutineDispatchers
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
        FileRepository::class.java -> FileRepository(CloudClient.api)
        UserRepository::class.java -> UserRepository(CloudClient.api)
        TagRepository::class.java -> TagRepository(CloudClient.api)
        else -> throw IllegalArgumentException("no instance of $type for a view model")
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor = modelClass.declaredConstructors.maxByOrNull { it.parameterCount }
            ?: throw IllegalArgumentException("$modelClass has no constructor")
        constructor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return constructor.newInstance(*constructor.parameterTypes.map { instanceOf(it) }.toTypedArray()) as T
    }
}

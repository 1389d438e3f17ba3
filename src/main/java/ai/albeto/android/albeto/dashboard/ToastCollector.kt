/*
 * Shows each String posted under the DashboardActivity toast key as a toast through the activity,
 * switching to the main thread first.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.base.util.FlowEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ToastCollector(private val activity: DashboardActivity) {
  suspend fun run() {
    FlowEventBus.subscribe<String>("SHOW_TOAST_DashboardActivity") { message ->
      GlobalScope.launch(Dispatchers.Main) {
        activity.showToast(message)
      }
    }
  }
}

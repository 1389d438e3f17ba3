/*
 * Maps Boolean events on the app-wide SHOW_LOADING key to showing or hiding the dashboard's
 * loading overlay.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.base.util.FlowEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

internal class GlobalLoadingCollector(private val activity: DashboardActivity) {
  suspend fun run() {
    FlowEventBus.subscribe<Boolean>("SHOW_LOADING") { showLoading ->
      AppLog.d("SHOW_LOADING:[$showLoading]")
      // Each event gets its own main-thread coroutine, not tied to the activity's lifecycle.
      GlobalScope.launch(Dispatchers.Main) {
        if (showLoading) {
          activity.showLoadingOverlay()
        } else {
          activity.hideLoadingOverlay()
        }
      }
    }
  }
}

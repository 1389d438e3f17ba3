/*
 * Same show and hide toggle as for the global loading key, but it listens on the key scoped to
 * DashboardActivity.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.base.util.FlowEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

internal class LoadingOverlayCollector(private val activity: DashboardActivity) {
  suspend fun run() {
    FlowEventBus.subscribe<Boolean>("SHOW_LOADING_DashboardActivity") { showLoading ->
      AppLog.d("SHOW_LOADING:[$showLoading]")
      // The overlay is changed on the main thread, in a coroutine that can outlive the activity.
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

/*
 * On each ScrollToTop event, sets the view model's scrollToTop flag to true.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun FileFragment.observeScrollToTop() {
    FlowEventBus.subscribe<String>("ScrollToTop") {
        viewModel.scrollToTop = true
    }
}

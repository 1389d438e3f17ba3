/*
 * Posts a recorder files refresh event and then a scroll-to-top event on the event bus.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun refreshFilesAndScrollToTop() {
        FlowEventBus.post("RefreshRecorderFiles","")
        FlowEventBus.post("ScrollToTop","")
    }

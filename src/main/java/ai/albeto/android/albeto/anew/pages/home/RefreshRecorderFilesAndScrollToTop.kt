/*
 * Posts two events in order: refresh the recorder file list, then scroll to the top.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun HomeFragment.refreshRecorderFilesAndScrollToTop(){
    FlowEventBus.post("RefreshRecorderFiles", "")
    FlowEventBus.post("ScrollToTop", "")
}

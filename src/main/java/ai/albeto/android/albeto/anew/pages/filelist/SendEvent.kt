/*
 * Posts event through FlowEventBus.post, with an empty string as the second argument.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus

suspend fun FileViewModel.sendEvent(event: String) {
    FlowEventBus.post(event, "")
}

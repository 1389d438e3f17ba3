/*
 * Posts an empty string on the event bus under the progress track event name.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.base.util.FlowEventBus

internal class ProgressTrackPoster {

    companion object {
        private val PROGRESS_TRACK_EVENT = "PROGRESS_TRACK"
    }

    suspend fun run() {
        FlowEventBus.post(PROGRESS_TRACK_EVENT, "")
    }
}

/*
 * Sends "ForceEnterAudioDetailPage" bus events to a ForceAudioDetailHandler that opens the file in
 * the given fragment.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun subscribeForceAudioDetail(fragment: FileFragment) {
    FlowEventBus.subscribe(
        "ForceEnterAudioDetailPage",
        ForceAudioDetailHandler(fragment)
    )
}

/*
 * Connects a JumpRecordingHandler for the fragment to "JumpRecordingInterface" events on
 * FlowEventBus.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun subscribeJumpRecording(fragment: FileFragment) {
    FlowEventBus.subscribe("JumpRecordingInterface", JumpRecordingHandler(fragment))
}

/*
 * Registers a RenameFailedHandler for the fragment under the "FailedModifyCloudName" bus topic.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun subscribeRenameFailed(fragment: FileFragment) {
    FlowEventBus.subscribe("FailedModifyCloudName", RenameFailedHandler(fragment))
}

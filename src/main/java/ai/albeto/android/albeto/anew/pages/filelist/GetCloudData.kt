/*
 * Suspends only to call CloudUploadManager.checkCloudSync; it changes no view model state.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.manager.sync.CloudUploadManager

suspend fun FileViewModel.getCloudData() {
    CloudUploadManager.checkCloudSync()
}

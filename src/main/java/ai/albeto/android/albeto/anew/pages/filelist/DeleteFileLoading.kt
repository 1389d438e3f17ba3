/*
 * Shows the loading state. Setting the value needs the main thread.
 */
package ai.albeto.android.albeto.anew.pages.filelist

suspend fun FileViewModel.deleteFileLoading() {
    loadingLiveData.value = true
}

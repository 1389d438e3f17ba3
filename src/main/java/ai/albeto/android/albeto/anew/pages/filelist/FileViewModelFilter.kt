/*
 * Suspending filter step that just reruns cookAudioListAsync on the view model.
 */
package ai.albeto.android.albeto.anew.pages.filelist

suspend fun FileViewModel.filter() {
    cookAudioListAsync()
}

/*
 * Sets isContentFiltered from show; turning it on also posts false to syncTipLiveData.
 */
package ai.albeto.android.albeto.anew.pages.filelist

fun FileViewModel.filterContent(show: Boolean) {
    if (show) {
        isContentFiltered = true
        syncTipLiveData.postValue(false)
    } else {
        isContentFiltered = false
    }

}

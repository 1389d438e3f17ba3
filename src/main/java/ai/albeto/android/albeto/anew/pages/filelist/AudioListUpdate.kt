/*
 * Sets audioListLiveData to localList, replacing the whole list at once.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity

fun FileViewModel.updateAudioList(localList: List<RecordFileEntity>) {
    audioListLiveData.value = localList
}

/*
 * Loads the user's normal record files and posts three figures to HomeViewModel's LiveData: the
 * file count, the summed duration, and how many files fall under each session key. It uses
 * postValue, so it can run off the main thread, as getFileStatData runs it on IO.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import app.storage.AppStorageLocator

suspend fun HomeViewModel.loadFileStatData() {
    val sessionCounts = mutableMapOf<String, Int>()
    var totalDuration = 0L
    RecordFilesRepository.INSTANCE.loadNormalRecordFilesByUser().let {recordFiles ->
        // Count records per session key and sum up their durations
        recordFiles.forEach {recordFile ->
            val sessionKey = AppStorageLocator.instance.getSessionKey(recordFile.sessionId)
            // For example, three files whose session ids map to one key leave that key at 3.
            if (sessionCounts.containsKey(sessionKey)) sessionCounts[sessionKey] =
                ((sessionCounts[sessionKey] ?: 0) + 1) else sessionCounts[sessionKey] = 1
            totalDuration += recordFile.duration
        }
        mutableRecordCount.postValue(recordFiles.size)
    }
    mutableTotalDuration.postValue(totalDuration)
    mutableSessionCounts.postValue(sessionCounts)
}

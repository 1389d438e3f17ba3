/*
 * Writes a sync update onto the file-list row with the same key and redraws only that row.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.anew.manager.sync.SyncData

/**
 * @Description 列表内更新文件同步状态
 */
internal fun FileFragment.updateListSyncState(syncData: SyncData) {
    if(syncData.fileKey.isEmpty()) {
        return
    }

    // 查询到对应的进度更新
    homeFileAdapter.currentList.forEachIndexed { index, item ->
        if(item.key == syncData.fileKey) {
            item.syncData = syncData
            // The payload lets the adapter apply a partial rebind for this row.
            homeFileAdapter.notifyItemChanged(index, syncData)
            // Returns from the whole function at the first match, leaving later items with the
            // same key unchanged.
            return
        }
    }
}

/*
 * Deletes a tag through the view model's tag repository and, only when that succeeds, cleans up
 * local data: the tag comes out of the cached tag list and out of each record file the search
 * finds, and then the deletion is announced on the event bus. The loading indicator is shown
 * around the repository call only. On failure the code posts DELETE_TAG_FAIL and returns before
 * any local data is touched.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import home.HomeStatusLiveData
import logging.AppLog
import ai.albeto.android.albeto.common.util.JsonUtils

/**
 * The view model is kept so the repository call can reach its internal tagRepository; invoke
 * suspends, so it must run inside a coroutine, as HomeViewModel.deleteTag does on IO.
 */
class DeleteTagLambda(private val viewModel: HomeViewModel, private val tag: TagEntity) {
    suspend operator fun invoke() {
        FlowEventBus.post("SHOW_LOADING_DashboardActivity", true)
        val tagId = tag.id
        val deleteFolderResult = viewModel.tagRepository.deleteTag(tagId)
        // The indicator is hidden before the result is checked, so it clears on both success and
        // failure.
        FlowEventBus.post("SHOW_LOADING_DashboardActivity", false)
        if (!deleteFolderResult.isSuccess()) {
            FlowEventBus.post("DELETE_TAG_FAIL", "")
            return
        }
        // Drop the deleted tag from the locally cached tag list
        val tagEntities = JsonUtils.parseList(
            PreferencesUtil.getInstance().getString("tag_list_key"),
            TagEntity::class.java
        ) as ArrayList<TagEntity>
        // Only the first entry with a matching id is removed; the break also stops the index loop
        // once the list has shrunk by one.
        for (index in tagEntities.indices) {
            val tagEntity = tagEntities[index]
            if (tagEntity.id == tag.id) {
                tagEntities.removeAt(index)
                break
            }
        }
        HomeStatusLiveData.setTagList(tagEntities)
        val removedTagFiles =
            RecordFilesRepository.INSTANCE.searchAllRecordFilesByContent(tagId)
        AppLog.log("搜索出-->[${removedTagFiles.size}]")
        for (removedTagFile in removedTagFiles) {
            // Each found file loses only the deleted tag; its other tags are kept.
            removedTagFile.tagIdList = removedTagFile.tagIdList.filter { it != tagId }
            removedTagFile.tagEntityList = removedTagFile.tagEntityList.filter { it.id != tagId }
            // The stored tag id list is written from the already filtered list, so the deleted id
            // is not saved back.
            RecordFilesRepository.INSTANCE.updateTagIdList(
                removedTagFile,
                removedTagFile.tagIdList
            )
        }
        // Posted last, so listeners hear of the deletion only after the cached list and the files
        // have been updated.
        FlowEventBus.post("TAG_DELETE", tagId)
    }
}

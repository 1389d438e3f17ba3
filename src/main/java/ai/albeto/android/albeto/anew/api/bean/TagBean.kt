/*
 * Request and reply bodies for tags: creating one from name, icon and color, whose reply carries
 * the new TagEntity, and listing them with a total.
 */
package ai.albeto.android.albeto.anew.api.bean

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.database.tag.TagEntity

object TagBean {

    data class CreateTagReq(
        val name: String,
        val icon: String,
        val color: String
    )

    data class CreateTagRsp(
        val data_filetag: TagEntity
    ) : ApiResponse()

    data class GetTagListRsp(
        val data_filetag_total: Int,
        val data_filetag_list: List<TagEntity>
    ) : ApiResponse()
}

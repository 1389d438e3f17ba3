/*
 * Sends tag create, delete, list and update requests to CloudApi, each wrapped in executeHttp.
 * Create and update both build a CreateTagReq from the TagEntity's name and color, and always send
 * icon as an empty string.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.AlbetoBaseRepository
import ai.albeto.android.albeto.anew.api.bean.TagBean
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import network.CloudApi

class TagRepository(private val api: CloudApi) : AlbetoBaseRepository() {
    suspend fun createTag(tag: TagEntity): ApiResponse {
        return executeHttp {
            api.createTag(
                TagBean.CreateTagReq(
                    name = tag.name,
                    icon = "",
                    color = tag.color
                )
            )
        }
    }

    suspend fun deleteTag(id: String): ApiResponse {
        return executeHttp { api.deleteTag(id) }
    }

    suspend fun getTagList(): ApiResponse{
        return executeHttp { api.getTagList() }
    }

    /**
     * The id selects which tag to change, and the body is built the same way as in createTag.
     */
    suspend fun updateTag(id: String, tag: TagEntity): ApiResponse {
        return executeHttp {
            api.updateTag(
                id = id,
                tag = TagBean.CreateTagReq(
                    name = tag.name,
                    icon = "",
                    color = tag.color
                )
            )
        }
    }
}

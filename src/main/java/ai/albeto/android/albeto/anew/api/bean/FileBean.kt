/*
 * Declares the request and response shapes for file, transcription, sharing and AI summary calls,
 * grouped under one object so that code refers to them as FileBean.X. Response types extend
 * ApiResponse and carry their payload in snake_case properties such as data_file or data_result;
 * request types are plain data classes. FileBody is the shared file record in the upload, update
 * and list responses, and @Parcelize makes it Parcelable so that it can travel in a Bundle or
 * Intent. The five AI result types share one layout (language, header, content, version, markdown)
 * and differ only in their content class.
 */
package ai.albeto.android.albeto.anew.api.bean

import ai.albeto.android.albeto.anew.api.ApiResponse
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The object only namespaces nested types and holds no state; the suppression hides unused
 * warnings for the types that nothing references.
 */
@Suppress("unused")
object FileBean {

    /**
     * 自动获取Flow数量接口返回值
     */
    data class UploadFlow0Rsp(
        val data: UploadFlow0Data
    ) : ApiResponse()

    /**
     * UploadFlow0Rsp的data
     */
    data class UploadFlow0Data(
        val current: Long
    )

    /**
     * 手动获取音频文件接口返回值
     */
    data class UploadFileRsp(
        val data_file: FileBody,
        val temp_file_id: String?
    ) : ApiResponse()

    /**
     * 更新文件名或删除接口请求参数
     * 只传递需要修改的值，不修改的传null
     *
     */
    data class UpdateFileReq(
        val filename: String?,
        val keywords: List<String>?,
        val is_trash:Boolean?,
        val filetag_id_list:List<String>?,
        val trans_result: List<TranscriptionData>?,
        val ai_content: String?
    )

    /**
     * 更新文件名或删除接口返回值
     */
    data class UpdateFileRsp(
        val data_file: FileBody
    ) : ApiResponse()


    /**
     * get file list的返回值
     */
    data class GetFileListRsp(
        val data_file_total: Int,// 文件总数
        val data_file_list: List<FileBody>
    ) : ApiResponse()


    /**
     * get trans转写状态信息接口的返回值
     */
    data class GetTranscriptionTask(
        val data_processing: List<String>,
        val data_success: List<String>,
        val data_failed: List<String>,
    ) : ApiResponse()


    /**
     * get version文件列表的返回值
     */
    data class GetVersionFileListRsp(
        val data_version_list: List<VersionListItem>
    ) : ApiResponse()

    /**
     * Pairs a file ID with a version number, held as a Long to match FileBody.version, so the two
     * can be compared directly.
     */
    data class VersionListItem(
        val file_id: String,
        val version: Long,
    )

    /**
     * get file列表中，文件对象中的文件信息
     *
     */
    @Parcelize
    data class FileBody(
        /**
         * 文件ID
         */
        val id: String,
        /**
         * 文件标题
         */
        val filename: String,
        /**
         * 文件的原名
         */
        val fullname: String,
        /**
         * 文件MD5
         */
        val file_md5: String,
        /**
         * 文件关键词
         */
        val keywords: List<String>,
        /**
         * 文件大小
         */
        val filesize: Long,
        /**
         * 文件类型
         */
        val filetype: String,
        /**
         * 文件版本号
         */
        val version: Long,
        /**
         * 文件编辑时间戳
         */
        val edit_time: Long,
        /**
         * 文件编辑来源
         */
        val edit_from: String,
        /**
         * 文件是否已经进入回收站
         */
        val is_trash: Boolean,
        /**
         * 录音文件开始时间戳
         */
        val start_time: Long,
        /**
         * 录音文件结束时间戳
         */
        val end_time: Long,
        /**
         * 录音文件时长
         */
        val duration: Long,
        /**
         * 用户所属时区
         */
        val timezone: Int,
        /**
         * 用户所属时区分钟数
         */
        val zonemins: Int,

        /**
         * 文件文件夹列表
         */
        val filetag_id_list: List<String>,
        /**
         * 设备的sn
         */
        val serial_number: String,
        /**
         * 设备录音的session_id
         */
        val session_id: Long,
        /**
         * 录音的场景
         */
        val scene: Int,
        /**
         * 录音的通道
         */
        val channel: Int,
        /**
         * 基础转写接口的返回值
         */
        val trans_result: List<TranscriptionData>?,
        /**
         * AI总结
         */
        val ai_content: String?,
        /**
         * 导入的原始音频已复原
         */
        val ori_ready: Boolean? = null,
    ) : Parcelable


    /**
     * transcription 转写接口的返回值
     */
    data class TranscriptionRsp(
        val data_result: List<TranscriptionData>
    ) : ApiResponse()


    /**
     * post share fileid异步获取分享ID的post参数
     */
    data class ShareReq(
        val is_audio: Int, // 1 0
        val is_trans: Int, // 1 0
        val is_ai_content: Int, // 1 0
        val is_mindmap: Int, // 1 0
    )

    /**
     * get 分享链接得返回值
     */
    data class ShareUrlRsp(
        val url: String
    ) : ApiResponse()

    /**
     * Because info is typed Any, nothing here limits what it holds, and a reader must check or
     * cast it before use.
     */
    data class UploadInfo(
        val info: Any
    )

    /**
     * The wire string lives in type, not in the constant name, and the two differ for CLASS:
     * CLASS.name is "CLASS" but CLASS.type is "LECTURE". Sending name instead of type would
     * therefore give a different value for that entry.
     */
    enum class ChatLLMType(val type: String) {
        /**
         * For the other four entries the type string is the same as the constant name, so
         * SUMMARY.type is "SUMMARY".
         */
        SUMMARY("SUMMARY"),
        MEETING("MEETING"),
        CLASS("LECTURE"),
        CALL("CALL"),
        INTERVIEW("INTERVIEW");
    }

    /**
     * The type field is a plain String, not ChatLLMType, so any text compiles here. Callers should
     * pass ChatLLMType.X.type, which yields "LECTURE" for the CLASS entry.
     */
    data class ChatLLMReq(val type: String, val post_id: Long, val content: String)

    /**
     * post chat llm的返回值
     */
    data class ChatLLMRsp(val data_result: String?, val data_post_id: Long?) : ApiResponse()

    /**
     * 导图响应体
     */
    data class ChatLLMResultHeader(val headline: String, val keywords: List<String>)

    /**
     * Free SUMMARY
     */
    data class SummaryDataResult(
        val language: String,
        val content: Summaries,
        val header: ChatLLMResultHeader,
        val version: String,
        val markdown: String
    )

    /**
     * Wraps the summary list in its own object, so the content of a SummaryDataResult nests one
     * level deeper than a bare list.
     */
    data class Summaries(val summaries: List<SummaryContent>)
    /**
     * Only emoji is nullable, so a summary line may come without one, while summary itself is
     * non-null.
     */
    data class SummaryContent(val summary: String, val emoji: String?)


    /**
     * MEETING
     */
    data class MeetingDataResult(
        val language: String,
        val header: ChatLLMResultHeader,
        val content: MeetingDataResultContent,
        val version: String,
        val markdown: String
    )

    /**
     * Pairs the discussed topics with arrangements, which are plain strings with no further
     * structure.
     */
    data class MeetingDataResultContent(val topics: List<MeetingTopic>, val arrangements: List<String>)
    /**
     * Each meeting topic carries a description and a conclusion, all non-null strings.
     */
    data class MeetingTopic(
        val topic: String,
        val description: String,
        val conclusion: String,
    )


    /**
     * CLASS
     */
    data class ClassDataResult(
        val language: String,
        val header: ChatLLMResultHeader,
        val content: ClassDataResultContent,
        val version: String,
        val markdown: String
    )

    /**
     * Unlike the meeting content, the class content holds a single overall summary string next to
     * its keypoint and assignment lists.
     */
    data class ClassDataResultContent(
        val summary: String,
        val keypoints: List<ClassKeyPoint>,
        val assignments: List<String>
    )

    /**
     * Holds one key point of the lecture and the text that describes it.
     */
    data class ClassKeyPoint(
        val keypoint: String,
        val description: String
    )

    /**
     * call全攻略
     */
    data class CallDataResult(
        val language: String,
        val header: ChatLLMResultHeader,
        val content: CallDataResultContent,
        val version: String,
        val markdown: String
    )

    /**
     * The call content combines the meeting layout (topics and arrangements) with a summary string
     * like the class content, but its topics have no conclusion.
     */
    data class CallDataResultContent(
        val topics: List<CallTopic>,
        val summary: String,
        val arrangements: List<String>
    )

    /**
     * Holds a topic and its description only; compared with MeetingTopic it lacks the conclusion
     * field.
     */
    data class CallTopic(
        val topic: String,
        val description: String
    )

    /**
     * interview全攻略
     */
    data class InterviewDataResult(
        val language: String,
        val header: ChatLLMResultHeader,
        val content: InterviewDataResultContent,
        val version: String,
        val markdown: String
    )

    /**
     * The interview content pairs one conclusion with arrangement strings and a list of
     * viewpoints.
     */
    data class InterviewDataResultContent(
        val conclusion: String,
        val arrangements: List<String>,
        val viewpoints: List<InterviewViewPoint>
    )

    /**
     * Holds one viewpoint together with the comment on it.
     */
    data class InterviewViewPoint(
        val viewpoint: String,
        val comment: String
    )
}

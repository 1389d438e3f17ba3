/*
 * Reduces okdownload's many-callback DownloadListener to a single callback. Every step from
 * taskStart to fetchEnd has an empty default body, so an implementer writes only onCompleted, and
 * taskEnd passes on just one cause.
 */
package id

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause

/**
 * A download's listener that hears only its end: [onCompleted] when the whole file is written
 * (an error or a cancel ends it without a call).
 */
interface DownloadCallback : DownloadListener {
    fun onCompleted()

    /**
     * Only EndCause.COMPLETED reaches onCompleted. For ERROR, CANCELED or any other cause the call
     * returns with nothing done and realCause is never read, so an implementer that must react to
     * those ends overrides taskEnd.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        if (cause == EndCause.COMPLETED) onCompleted()
    }

    /**
     * These callbacks have empty bodies, so connection, block and progress events are dropped
     * unless an implementer overrides them.
     */
    override fun taskStart(task: DownloadTask) {}
    override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {}
    override fun connectTrialEnd(task: DownloadTask, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {}
    override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {}
    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {}
    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {}
    override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {}
    override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {}
    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {}
    override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {}
}

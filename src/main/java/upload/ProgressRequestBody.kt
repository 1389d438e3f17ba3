package upload

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/** Told after each chunk of an upload is written: the bytes so far, the total, whether done, the chunk. */
fun interface ProgressListener {
    fun onProgress(bytesWritten: Long, contentLength: Long, done: Boolean, increment: Long)
}

/** A request body that reports to [listener] how much of [body] has been written. */
class ProgressRequestBody(
    private val body: RequestBody,
    private val listener: ProgressListener,
) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val contentLength = contentLength()
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                listener.onProgress(written, contentLength, written == contentLength, byteCount)
            }
        }.buffer()
        body.writeTo(counting)
        counting.flush()
    }
}

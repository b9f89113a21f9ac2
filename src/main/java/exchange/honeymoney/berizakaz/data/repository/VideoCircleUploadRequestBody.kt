/*
 * Reports upload progress for a video-circle body. The raw body is written into a buffered
 * counting sink that sits over OkHttp's sink, and the buffer is flushed at the end.
 */
package exchange.honeymoney.berizakaz.data.repository

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer

/**
 * Wraps a request body and reports (bytesWritten, totalBytes) while it is written.
 */
internal class VideoCircleUploadRequestBody(
    private val rawBody: RequestBody,
    private val onProgress: (Long, Long) -> Unit
) : RequestBody() {
    override fun contentType(): MediaType? = rawBody.contentType()
    override fun contentLength(): Long = rawBody.contentLength()
    override fun writeTo(sink: BufferedSink) {
        // The total is read once per write; an unknown length stays -1 for every progress report.
        val totalBytes = contentLength()
        val bufferedSink = VideoCircleUploadCountingSink(sink, onProgress, totalBytes).buffer()
        rawBody.writeTo(bufferedSink)
        // Without this flush, bytes left in the buffer would never reach the counter or the
        // network sink.
        bufferedSink.flush()
    }
}

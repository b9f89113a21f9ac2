/*
 * Passes each write on to the delegate and then reports the running byte total against the total
 * set when the sink was created.
 */
package exchange.honeymoney.berizakaz.data.repository

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink

/** Forwarding sink that counts written bytes and reports upload progress. */
internal class VideoCircleUploadCountingSink(
    delegate: BufferedSink,
    private val onProgress: (Long, Long) -> Unit,
    private val totalBytes: Long
) : ForwardingSink(delegate) {
    var bytesWritten = 0L

    override fun write(source: Buffer, byteCount: Long) {
        super.write(source, byteCount)
        // Progress comes in per-write chunks, so reports follow buffer segment sizes and not
        // single bytes.
        bytesWritten += byteCount
        onProgress(bytesWritten, totalBytes)
    }
}

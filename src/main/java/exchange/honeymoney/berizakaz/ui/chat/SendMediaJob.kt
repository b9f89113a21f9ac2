/*
 * Uploads one attachment to the view model's room and tracks its progress in state. An
 * UploadingFile entry is added first, and the repository's progress callback updates its
 * uploadedBytes. The entry is removed whether the upload succeeds or throws, and the job then
 * drops its id from uploadJobs.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.util.Log

import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.sendMediaJob(
    uploadId: String, fileName: String, fileBytes: ByteArray, mimeType: String,
) {
    val entry = UploadingFile(
        id = uploadId, fileName = fileName, totalBytes = fileBytes.size.toLong(),
        mimeType = mimeType,
    )
    _state.update { it.copy(uploadingFiles = it.uploadingFiles + entry) }
    try {
        // The MIME prefix decides the message type: "video/mp4" gives m.video, while
        // "application/pdf" falls back to m.file.
        val msgtype = when {
            mimeType.startsWith("image/") -> "m.image"
            mimeType.startsWith("audio/") -> "m.audio"
            mimeType.startsWith("video/") -> "m.video"
            else -> "m.file"
        }
        matrixRepository.uploadAndSendMedia(
            roomId = roomId, fileBytes = fileBytes, fileName = fileName,
            mimeType = mimeType, msgtype = msgtype,
            onProgress = { transferred, total ->
                _state.update { state ->
                    state.copy(
                        uploadingFiles = state.uploadingFiles.map { f ->
                            if (f.id == uploadId) f.copy(uploadedBytes = transferred) else f
                        },
                    )
                }
            },
        )
        _state.update { it.copy(uploadingFiles = it.uploadingFiles.filter { f -> f.id != uploadId }) }
    } catch (e: Exception) {
        // A failure is only logged. Removing the entry is the only trace in state.
        Log.e("ChatVM", "sendMedia error", e)
        _state.update {
            it.copy(uploadingFiles = it.uploadingFiles.filter { f -> f.id != uploadId })
        }
    }
    // catch takes every Exception, cancellation included, so this runs after either outcome.
    uploadJobs.remove(uploadId)
}

/*
 * Sends a video circle through the repository's dedicated call, which takes no msgtype. Otherwise
 * it uses the same tracked-upload sequence as the media job: add an entry, update it from progress
 * callbacks, remove it on success or failure, then forget the upload id.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.util.Log

import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.sendVideoCircleJob(
    uploadId: String, fileName: String, fileBytes: ByteArray, mimeType: String,
) {
    // totalBytes comes from the array size, so 2097152 bytes gives 2097152. The total passed to
    // onProgress is ignored.
    val entry = UploadingFile(
        id = uploadId, fileName = fileName, totalBytes = fileBytes.size.toLong(),
        mimeType = mimeType,
    )
    _state.update { it.copy(uploadingFiles = it.uploadingFiles + entry) }
    try {
        matrixRepository.uploadAndSendVideoCircle(
            roomId = roomId, fileBytes = fileBytes, fileName = fileName,
            mimeType = mimeType,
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
        Log.e("ChatVM", "sendVideoCircle error", e)
        _state.update {
            it.copy(uploadingFiles = it.uploadingFiles.filter { f -> f.id != uploadId })
        }
    }
    // Runs even after a thrown exception, because the catch above swallows it.
    uploadJobs.remove(uploadId)
}

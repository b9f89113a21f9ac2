/*
 * Uploads a recorded voice clip to the view model's room and mirrors its progress in state. The
 * clip is added to uploadingFiles, its byte count is updated from the repository's progress
 * callback, and the entry is dropped on success or failure before the job is removed from
 * uploadJobs.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.util.Log
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.sendVoiceMessageJob(
    uploadId: String,
    fileBytes: ByteArray,
    durationMs: Long,
    waveform: List<Int>
) {
    val uploadingFile = UploadingFile(
        id = uploadId,
        fileName = "voice_message.aac",
        totalBytes = fileBytes.size.toLong(),
        mimeType = "audio/aac"
    )

    // Added before the upload starts so the callback below can find it by id.
    _state.update { it.copy(uploadingFiles = it.uploadingFiles + uploadingFile) }

    try {
        matrixRepository.uploadAndSendVoiceMessage(
            roomId = roomId,
            fileBytes = fileBytes,
            durationMs = durationMs,
            waveform = waveform
        ) { uploadedBytes, _ ->
            _state.update { s ->
                s.copy(
                    uploadingFiles = s.uploadingFiles.map { f ->
                        if (f.id == uploadId) f.copy(uploadedBytes = uploadedBytes) else f
                    }
                )
            }
        }
        // Remove from uploading after success
        _state.update { s ->
            s.copy(uploadingFiles = s.uploadingFiles.filter { it.id != uploadId })
        }
    } catch (e: Exception) {
        // Errors are only logged and not rethrown to the caller.
        Log.e("ChatVM", "sendVoiceMessage error", e)
        _state.update { s ->
            s.copy(uploadingFiles = s.uploadingFiles.filter { it.id != uploadId })
        }
    }
    // Reached after both the success and the failure branch.
    uploadJobs.remove(uploadId)
}

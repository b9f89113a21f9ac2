package exchange.honeymoney.berizakaz.ui.chat

// ── File upload progress tracking ──────────────────────────────────────────────

data class UploadingFile(
    val id: String,
    val fileName: String,
    val totalBytes: Long,
    val uploadedBytes: Long = 0L,
    val mimeType: String = "",
    val isComplete: Boolean = false,
)

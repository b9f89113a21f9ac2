package exchange.honeymoney.berizakaz.ui.chat

// ── Mention model ──────────────────────────────────────────────────────────────

data class MentionUser(val login: String, val displayName: String)

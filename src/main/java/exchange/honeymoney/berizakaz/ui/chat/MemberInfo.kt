package exchange.honeymoney.berizakaz.ui.chat

// Chat info
data class MemberInfo(
    val userId: String,
    val displayName: String,
    val role: String? = null,
    val isOnline: Boolean = false,
    val isCreator: Boolean = false,
    val lastSeenAt: String? = null,
)

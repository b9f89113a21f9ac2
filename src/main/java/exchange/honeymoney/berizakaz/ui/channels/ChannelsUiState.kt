package exchange.honeymoney.berizakaz.ui.channels

/**
 * Defaults describe a screen with nothing loaded and no channel selected.
 */
data class ChannelsUiState(
    val channels: List<Channel> = emptyList(),
    val isLoading: Boolean = false,
    val selectedChannel: Channel? = null,
    val posts: List<ChannelPost> = emptyList(),
    val isPostsLoading: Boolean = false,
    val myUserId: String = "",
    // The text of a post the server did not take, given back to the composer
    val failedPost: String? = null
)

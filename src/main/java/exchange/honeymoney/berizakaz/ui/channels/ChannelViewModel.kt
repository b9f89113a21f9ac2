/*
 * Keeps the channel screen's state in one StateFlow and fills it from CourierApiService calls run
 * in viewModelScope. Construction starts loading both the channel list and the current user's id.
 * Selecting a channel records it and fetches its posts, and clearing it resets the posts and any
 * failed draft. Writes call the API and then either reload or patch the state locally. Every API
 * failure is caught: loads only clear their loading flag, and a failed post keeps its text.
 */
package exchange.honeymoney.berizakaz.ui.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChannelViewModel @Inject constructor(
    private val api: CourierApiService,
) : ViewModel() {

    private val _state = MutableStateFlow(ChannelsUiState())
    val state: StateFlow<ChannelsUiState> = _state.asStateFlow()

    init {
        // The two loads are separate coroutines and may finish in either order, so channels can be
        // on screen before myUserId is set.
        loadChannels()
        loadMyUserId()
    }

    private fun loadMyUserId() {
        viewModelScope.launch {
            try {
                val resp = api.getMe()
                _state.update { it.copy(myUserId = resp.user.id) }
            } catch (_: Exception) {}
        }
    }

    fun loadChannels() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            try {
                val response = api.getChannels()
                // Missing or wrongly typed fields fall back to "", 0 or false; for example, a
                // subscriberCount of 12.0 becomes 12, but the string "12" becomes 0.
                val channels = response.map { map ->
                    Channel(
                        id = map["id"]?.toString() ?: "",
                        name = map["name"]?.toString() ?: "",
                        description = map["description"]?.toString() ?: "",
                        subscriberCount = (map["subscriberCount"] as? Number)?.toInt() ?: 0,
                        lastPost = map["lastPost"]?.toString() ?: "",
                        creatorId = map["creatorId"]?.toString() ?: "",
                        isSubscribed = map["isSubscribed"] as? Boolean ?: false,
                    )
                }
                _state.update { it.copy(channels = channels, isLoading = false) }
            } catch (_: Exception) {
                // The previous channel list is kept when the request fails.
                _state.update { it.copy(isLoading = false) }
            }
        }
    }

    fun createChannel(name: String, description: String) {
        viewModelScope.launch {
            try {
                api.createChannel(mapOf("name" to name, "description" to description))
                // The whole list is fetched again rather than the new channel being added locally.
                loadChannels()
            } catch (_: Exception) {}
        }
    }

    fun selectChannel(channel: Channel) {
        _state.update { it.copy(selectedChannel = channel) }
        // Posts from a previously open channel are not cleared here, so they stay visible until
        // this load replaces them.
        loadPosts(channel.id)
    }

    fun clearSelectedChannel() {
        _state.update { it.copy(selectedChannel = null, posts = emptyList(), failedPost = null) }
    }

    private fun loadPosts(channelId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isPostsLoading = true) }
            try {
                val response = api.getChannelPosts(channelId)
                val posts = response.map { map ->
                    ChannelPost(
                        id = map["id"]?.toString() ?: "",
                        text = map["text"]?.toString() ?: "",
                        authorName = map["authorName"]?.toString() ?: "",
                        timestamp = (map["timestamp"] as? Number)?.toLong() ?: 0L,
                    )
                }
                // A late answer for a channel no longer open is dropped.
                _state.update { if (it.selectedChannel?.id != channelId) it else it.copy(posts = posts, isPostsLoading = false) }
            } catch (_: Exception) {
                // Unlike the success path, a failure clears the flag whichever channel is open
                // now.
                _state.update { it.copy(isPostsLoading = false) }
            }
        }
    }

    fun subscribe(channelId: String) {
        viewModelScope.launch {
            try {
                api.subscribeChannel(channelId)
                // Flip the subscription flag locally instead of reloading the list
                _state.update { current ->
                    val updatedChannels = current.channels.map {
                        // The flag is negated rather than set, so two successful calls bring it
                        // back to its starting value.
                        if (it.id == channelId) it.copy(isSubscribed = !it.isSubscribed)
                        else it
                    }
                    // selectedChannel is held apart from the list, so it is patched too, or the
                    // open channel would show the old flag.
                    val updatedSelected = current.selectedChannel?.let {
                        if (it.id == channelId) it.copy(isSubscribed = !it.isSubscribed)
                        else it
                    }
                    current.copy(channels = updatedChannels, selectedChannel = updatedSelected)
                }
            } catch (_: Exception) {}
        }
    }

    fun postToChannel(channelId: String, text: String) {
        viewModelScope.launch {
            // Any earlier failed draft is cleared before the new attempt.
            _state.update { it.copy(failedPost = null) }
            try {
                api.postToChannel(channelId, mapOf("text" to text))
                // The reload drops its result if the user has left this channel by the time it
                // returns.
                loadPosts(channelId)
            } catch (_: Exception) {
                // The text is shown back with the error, so the post is not lost.
                _state.update { it.copy(failedPost = text) }
            }
        }
    }

    fun isChannelCreator(channel: Channel): Boolean {
        // Until getMe succeeds, myUserId holds its ChannelsUiState default, and the comparison is
        // made against that.
        return channel.creatorId == _state.value.myUserId
    }
}

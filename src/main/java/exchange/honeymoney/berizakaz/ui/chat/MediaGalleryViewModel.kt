/*
 * Fetches a chat's media once, when the view model is created, and publishes it through a state
 * flow. The raw records are turned into MediaItem values and then split by type into photos (with
 * videos), files and links. The loading flag is set before the fetch and cleared on both success
 * and failure.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.lifecycle.SavedStateHandle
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
class MediaGalleryViewModel @Inject constructor(
    private val api: CourierApiService,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * If "chatId" is missing, this is an empty string, and it is still passed to the fetch.
     */
    val chatId: String = savedStateHandle["chatId"] ?: ""

    private val _state = MutableStateFlow(MediaGalleryState())
    val state: StateFlow<MediaGalleryState> = _state.asStateFlow()

    init {
        loadMedia()
    }

    private fun loadMedia() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            try {
                val raw = api.getChatMedia(chatId)
                // Missing fields fall back to defaults, and a missing type counts as "file". A
                // size or timestamp that is not numeric becomes 0.
                val items = raw.map { item ->
                    MediaItem(
                        id = item["id"]?.toString() ?: "",
                        url = item["url"]?.toString() ?: "",
                        type = item["type"]?.toString() ?: "file",
                        name = item["name"]?.toString() ?: "",
                        size = (item["size"] as? Number)?.toLong() ?: 0L,
                        timestamp = (item["timestamp"] as? Number)?.toLong() ?: 0L,
                        mimeType = item["mimeType"]?.toString() ?: "",
                    )
                }
                // Items whose type is not photo, video, file or link appear in none of the three
                // lists.
                _state.update {
                    it.copy(
                        photos = items.filter { m -> m.type == "photo" || m.type == "video" },
                        files = items.filter { m -> m.type == "file" },
                        links = items.filter { m -> m.type == "link" },
                        isLoading = false,
                    )
                }
            } catch (_: Exception) {
                // On any exception, the earlier lists are kept and only the loading flag is
                // cleared. No error is exposed.
                _state.update { it.copy(isLoading = false) }
            }
        }
    }
}

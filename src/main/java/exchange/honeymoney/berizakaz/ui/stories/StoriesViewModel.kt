/*
 * Fetches stories from the API, turns each raw map into a Story, groups them by user into
 * StoryGroups and publishes the result through a single StateFlow. The viewer's position is held
 * in the same state as a group index and a story index, with a group index of -1 meaning the
 * viewer is closed. Creating and deleting a story call the API and then start a reload. API
 * failures are swallowed, and a failed load only clears the loading flag.
 */
package exchange.honeymoney.berizakaz.ui.stories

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
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@HiltViewModel
class StoriesViewModel @Inject constructor(
    private val api: CourierApiService
) : ViewModel() {

    private val _state = MutableStateFlow(StoriesUiState())
    val state: StateFlow<StoriesUiState> = _state.asStateFlow()

    /**
     * Starts a load at construction, so the screen gets data without calling loadStories itself.
     */
    init { loadStories() }

    fun loadStories() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            try {
                val response = api.getStories()
                // Missing or mistyped fields fall back to defaults: strings to "", numbers to 0
                // and booleans to false, while text stays null. Matching on Number accepts any
                // numeric type, whether it arrives as Double or as Long.
                val stories = response.map { m ->
                    Story(
                        id = m["id"]?.toString() ?: "",
                        userId = m["userId"]?.toString() ?: "",
                        userName = m["userName"]?.toString() ?: "",
                        mediaUrl = m["mediaUrl"]?.toString() ?: "",
                        text = m["text"]?.toString(),
                        timestamp = (m["timestamp"] as? Number)?.toLong() ?: 0L,
                        expiresAt = (m["expiresAt"] as? Number)?.toLong() ?: 0L,
                        isSeen = (m["isSeen"] as? Boolean) ?: false,
                        isMine = (m["isMine"] as? Boolean) ?: false
                    )
                }

                // Group by userId
                val grouped = stories.groupBy { it.userId }.map { (userId, userStories) ->
                    StoryGroup(
                        userId = userId,
                        userName = userStories.first().userName,
                        stories = userStories.sortedBy { it.timestamp },
                        hasUnseen = userStories.any { !it.isSeen }
                    )
                }.sortedByDescending { it.hasUnseen } // Unseen first

                // Groups keep the order in which their users first appear. Then the stable
                // descending sort puts hasUnseen true before false without reordering inside
                // either set.
                _state.update { it.copy(storyGroups = grouped, isLoading = false) }
            } catch (_: Exception) {
                // The previous storyGroups stay in place on failure.
                _state.update { it.copy(isLoading = false) }
            }
        }
    }

    fun createStory(fileBytes: ByteArray, fileName: String, mimeType: String, text: String?) {
        viewModelScope.launch {
            try {
                val multipart = MultipartBody.Part.createFormData(
                    "file", fileName,
                    fileBytes.toRequestBody(mimeType.toMediaType())
                )
                // A null caption is sent as an empty text part.
                val textBody = (text ?: "").toRequestBody("text/plain".toMediaType())
                api.createStory(multipart, textBody)
                // loadStories launches its own coroutine, so this call does not wait for the
                // reload to finish.
                loadStories() // Reload
            } catch (_: Exception) {}
        }
    }

    fun viewStoryGroup(groupIndex: Int) {
        // The index is stored without a bounds check, and nextStory tolerates a bad one through
        // getOrNull.
        _state.update { it.copy(viewingGroupIndex = groupIndex, viewingStoryIndex = 0) }
    }

    fun closeViewer() {
        _state.update { it.copy(viewingGroupIndex = -1, viewingStoryIndex = 0) }
    }

    fun nextStory() {
        val s = _state.value
        if (s.viewingGroupIndex < 0) return
        val group = s.storyGroups.getOrNull(s.viewingGroupIndex) ?: return

        // For example, at story 2 of a three-story group, the viewer moves to story 0 of the next
        // group, or closes if this is the last group.
        if (s.viewingStoryIndex < group.stories.size - 1) {
            // Next story in same group
            _state.update { it.copy(viewingStoryIndex = it.viewingStoryIndex + 1) }
        } else if (s.viewingGroupIndex < s.storyGroups.size - 1) {
            // Next group
            _state.update { it.copy(viewingGroupIndex = it.viewingGroupIndex + 1, viewingStoryIndex = 0) }
        } else {
            closeViewer()
        }
    }

    fun prevStory() {
        val s = _state.value
        if (s.viewingGroupIndex < 0) return

        if (s.viewingStoryIndex > 0) {
            _state.update { it.copy(viewingStoryIndex = it.viewingStoryIndex - 1) }
        } else if (s.viewingGroupIndex > 0) {
            // On a group's first story, going back jumps to the last story of the previous group,
            // so a four-story previous group gives viewingStoryIndex 3.
            val prevGroup = s.storyGroups[s.viewingGroupIndex - 1]
            _state.update { it.copy(viewingGroupIndex = it.viewingGroupIndex - 1, viewingStoryIndex = prevGroup.stories.size - 1) }
        }
    }

    fun markStoryViewed(storyId: String) {
        viewModelScope.launch {
            // Fire-and-forget: errors are ignored and local isSeen is not updated.
            try { api.viewStory(storyId) } catch (_: Exception) {}
        }
    }

    fun deleteStory(storyId: String) {
        viewModelScope.launch {
            try {
                api.deleteStory(storyId)
                loadStories()
                // Runs right after the reload is started, before the refreshed list arrives.
                closeViewer()
            } catch (_: Exception) {}
        }
    }
}

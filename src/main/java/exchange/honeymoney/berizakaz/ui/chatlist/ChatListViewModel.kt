/*
 * Exposes the repository's Matrix room list, drafts and incoming-call and cancel streams, and
 * starts the repository sync when the ViewModel is constructed. It also loads users from the
 * courier API, searches the cached messages of known rooms and creates direct or group rooms. Room
 * creation raises creatingRoom while the repository call runs and lowers it afterwards. Callbacks
 * receive the new room id only when creation returns one.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.data.repository.IncomingCallData
import exchange.honeymoney.berizakaz.data.repository.MatrixRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChatListViewModel @Inject constructor(
    private val matrixRepository: MatrixRepository,
    private val api: CourierApiService
) : ViewModel() {

    /**
     * The repository's own flow is exposed directly, so this list updates whenever the repository
     * changes it.
     */
    val rooms: StateFlow<List<ChatRoom>> = matrixRepository.rooms

    fun getDraft(roomId: String) = matrixRepository.getDraft(roomId)
    fun getDrafts() = matrixRepository.getDrafts()

    private val _users = MutableStateFlow<List<UserDto>>(emptyList())
    val users: StateFlow<List<UserDto>> = _users.asStateFlow()

    private val _creatingRoom = MutableStateFlow(false)
    val creatingRoom: StateFlow<Boolean> = _creatingRoom.asStateFlow()

    private val _messageResults = MutableStateFlow<List<MessageSearchResult>>(emptyList())
    val messageResults: StateFlow<List<MessageSearchResult>> = _messageResults.asStateFlow()

    // Входящий звонок из Matrix
    val incomingMatrixCall: SharedFlow<IncomingCallData> = matrixRepository.incomingCallFlow

    // Отмена звонка
    val callCancelled: SharedFlow<String> = matrixRepository.callCancelledFlow

    init {
        // Sync is started once per ViewModel instance, from the constructor.
        matrixRepository.startSync()
    }

    fun loadUsers() {
        viewModelScope.launch {
            try {
                // If the request throws, users keeps its previous value, which is empty until a
                // load succeeds.
                _users.value = api.getUsers()
            } catch (_: Exception) {}
        }
    }

    /**
     * Runs synchronously on the caller's thread over every message the repository returns for each
     * room currently in rooms. Matching ignores case, so the query "hi" matches the body "Hi
     * there". A blank query clears the results.
     */
    fun searchMessages(query: String) {
        if (query.isBlank()) {
            _messageResults.value = emptyList()
            return
        }
        val rooms = matrixRepository.rooms.value
        val results = mutableListOf<MessageSearchResult>()
        for (room in rooms) {
            val msgs = matrixRepository.getMessages(room.roomId)
            for (msg in msgs) {
                if (msg.body.contains(query, ignoreCase = true)) {
                    results.add(MessageSearchResult(room.roomId, room.name, msg))
                }
            }
        }
        // Sorting comes before take, so the 50 results kept are the newest by timestamp.
        _messageResults.value = results.sortedByDescending { it.message.timestamp }.take(50)
    }

    fun leaveRoom(roomId: String) {
        viewModelScope.launch {
            try {
                matrixRepository.deleteRoom(roomId)
            } catch (_: Exception) {}
        }
    }

    fun createDmWithUser(userId: String, onCreated: (String) -> Unit) {
        viewModelScope.launch {
            // The flag stays true until createDmRoom returns, and onCreated runs only for a
            // non-null room id.
            _creatingRoom.value = true
            // A plain login becomes a Matrix ID on the user's own server: "ivan" → "@ivan:<server>".
            val fullUserId = "@$userId:${matrixRepository.myUserId?.substringAfter(':')}"
            val roomId = matrixRepository.createDmRoom(fullUserId)
            _creatingRoom.value = false
            roomId?.let(onCreated)
        }
    }

    fun createGroup(name: String, userLogins: List<String>, onCreated: (String) -> Unit) {
        viewModelScope.launch {
            _creatingRoom.value = true
            // Each login gets the same server suffix as in createDmWithUser.
            val userIds = userLogins.map { "@$it:${matrixRepository.myUserId?.substringAfter(':')}" }
            val roomId = matrixRepository.createGroupRoom(name, userIds)
            _creatingRoom.value = false
            if (roomId != null) {
                // Each invitee is joined through the API one after another. A failed join is
                // dropped and the loop continues, so onCreated still fires.
                userIds.forEach { userId ->
                    try {
                        api.matrixJoin(mapOf("roomId" to roomId, "userId" to userId))
                    } catch (_: Exception) {}
                }
                onCreated(roomId)
            }
        }
    }

    fun sendCallHangup(roomId: String, callId: String) {
        viewModelScope.launch {
            try {
                // Exceptions from the hangup are caught and dropped.
                matrixRepository.sendCallHangup(roomId, callId)
            } catch (_: Exception) {}
        }
    }
}

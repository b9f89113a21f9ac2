/*
 * Backs a single chat screen: it loads the room's messages, members, polls, draft and pinned
 * message, and publishes them as one ChatUiState through state. The init block starts long-lived
 * collectors on viewModelScope for room info, presence, message updates and typing users, plus
 * one-off fetches for users, the read receipt and the pinned message. User actions launch
 * coroutines that call MatrixRepository for chat traffic and CourierApiService for users, polls
 * and scheduled messages, then write results back into _state. Uploads run as jobs tracked in
 * uploadJobs by a random id so they can be cancelled, and calls remember the room name so a hangup
 * can follow the invite.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker
import exchange.honeymoney.berizakaz.data.repository.ChatMessage
import exchange.honeymoney.berizakaz.data.repository.MatrixRepository
import exchange.honeymoney.berizakaz.service.DebugLogger
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChatViewModel @Inject constructor(
    internal val matrixRepository: MatrixRepository,
    private val courierApi: CourierApiService,
    private val presenceTracker: PresenceTracker,
    private val sessionStore: SessionStore,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Read once from the saved state under "roomId"; a missing key gives an empty string, and
     * every repository and API call here uses this value.
     */
    internal val roomId: String = savedStateHandle.get<String>("roomId") ?: ""

    fun getRoomId(): String = roomId

    /**
     * Every write goes through update, which reapplies the copy against the latest value, so the
     * many coroutines here each change only their own fields without losing others' writes.
     */
    internal val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    /**
     * Set by initiateCall and cleared by endCall; while it is null, endCall does nothing.
     */
    private var lastCallRoomName: String? = null
    /** Courier user id of a direct chat's peer, found by the users fetch in init. */
    private var peerUserId: String? = null
    /**
     * Maps each upload id to its coroutine; it is filled after launch, so cancelUpload only finds
     * an entry once the send method has returned.
     */
    internal val uploadJobs = mutableMapOf<String, Job>()

    /**
     * loadMessages runs synchronously, so the first state already holds the messages; members and
     * polls arrive later from their own coroutines.
     */
    init {
        DebugLogger.action("chat.open", "room=$roomId")
        loadMessages()
        loadMembers()
        loadPolls()
        // Only a non-blank draft is copied in, so a whitespace-only draft leaves draftText at its
        // default.
        val draft = matrixRepository.getDraft(roomId)
        if (draft.isNotBlank()) {
            _state.update { it.copy(draftText = draft) }
        }

        // Keep room info in sync with the rooms list
        viewModelScope.launch {
            // The collector is given this view model and receives every emission of the rooms flow
            // for as long as viewModelScope lives.
            matrixRepository.rooms.collect(RoomListCollector(this@ChatViewModel))
        }

        viewModelScope.launch {
            // Until the users fetch sets peerUserId, the lookup yields null and presence updates
            // are dropped, as they are for group chats where no peer is found.
            presenceTracker.presenceMap.collect { map ->
                if (roomId.isNotEmpty()) {
                    // The map is keyed by courier user id; the peer's id comes from the users
                    // fetch below.
                    val presence = peerUserId?.let { map[it] }
                    if (presence != null) {
                        _state.update { it.copy(peerIsOnline = presence.isOnline, peerLastSeen = presence.lastSeenAt) }
                    }
                }
            }
        }

        // Presence has two writers: the presence tracker and this one-off users fetch. Whichever
        // writes last wins.
        viewModelScope.launch {
            try {
                // isDirect and roomName are read once, when getUsers returns; if the room is not
                // direct at that moment, peerUserId stays null and presence is never tracked.
                val users = courierApi.getUsers()
                val current = _state.value
                if (current.isDirect) {
                    // A room named "Sam" matches a user whose name is "Sam" or whose login is
                    // "sam"; only the first match in list order is used.
                    val match = users.firstOrNull { it.name == current.roomName || it.login == current.roomName.lowercase() }
                    if (match != null) {
                        peerUserId = match.id
                        _state.update {
                            it.copy(
                                peerIsOnline = match.isOnline == true,
                                peerLastSeen = match.lastSeenAt
                            )
                        }
                    }
                }
            } catch (_: Exception) {
                // Ignore failures of the users list fetch
            }
        }

        viewModelScope.launch {
            matrixRepository.messagesUpdate.collect(PinnedMessageCollector(this@ChatViewModel))
        }

        viewModelScope.launch {
            matrixRepository.typingUsers.collect(TypingUsersCollector(this@ChatViewModel))
        }

        viewModelScope.launch {
            // Takes the last message from the repository itself, not from the state, and sends no
            // receipt for an empty room.
            val lastMsg = matrixRepository.getMessages(roomId).lastOrNull()
            if (lastMsg != null) {
                matrixRepository.sendReadReceipt(roomId, lastMsg.eventId)
            }
        }

        viewModelScope.launch {
            val pinned = matrixRepository.getPinnedMessage(roomId)
            _state.update { it.copy(pinnedMessage = pinned) }
        }
    }

    fun loadRoom(id: String) {
        loadMessages()
    }

    /**
     * Replaces the whole message list with the repository's current list for this room.
     */
    internal fun loadMessages() {
        val messages = matrixRepository.getMessages(roomId)
        _state.update { it.copy(messages = messages) }
    }

    private fun loadMembers() {
        viewModelScope.launch {
            try {
                // A member id "@bob:host" becomes login "bob"; an id without a colon keeps its
                // whole text, minus a leading "@".
                val members = matrixRepository.getRoomMemberList(roomId).map { (id, name) ->
                    val login = id.split(":")[0].removePrefix("@")
                    MentionUser(login, name)
                }
                _state.update { it.copy(mentionUsers = members) }
            } catch (e: Exception) {
                // Keep the current members on failure
            }
        }
    }

    /**
     * The message text is written to the Android log in full, and the flags that choose the send
     * path are read inside the coroutine, after isSending is set.
     */
    fun sendMessage(text: String) {
        DebugLogger.action("chat.sendMessage", "room=$roomId, len=${text.length}")
        Log.d("ChatVM", "sendMessage called: roomId=$roomId text=$text")
        viewModelScope.launch {
            _state.update { it.copy(isSending = true) }
            try {
                val replyTo = _state.value.replyingTo
                val editing = _state.value.editingMessage
                val silent = _state.value.isSilentMode
                // Editing wins over replying, and replying wins over silent mode; only a plain
                // send honours silent mode.
                when {
                    editing != null -> {
                        matrixRepository.editMessage(roomId, editing.eventId, text)
                        _state.update { it.copy(editingMessage = null) }
                    }
                    replyTo != null -> {
                        matrixRepository.replyToMessage(
                            roomId,
                            replyTo.eventId,
                            replyTo.body,
                            text
                        )
                        _state.update { it.copy(replyingTo = null) }
                    }
                    silent -> {
                        matrixRepository.sendSilentTextMessage(roomId, text)
                    }
                    else -> {
                        matrixRepository.sendTextMessage(roomId, text)
                    }
                }
                // The draft is cleared and typing turned off only after a successful send; a
                // failure skips both and keeps the reply or edit target.
                matrixRepository.saveDraft(roomId, "")
                matrixRepository.setTyping(roomId, false)
                Log.d("ChatVM", "sendMessage success")
            } catch (e: Exception) {
                Log.e("ChatVM", "sendMessage error", e)
            }
            // Outside the try, so isSending is reset after success and failure alike.
            _state.update { it.copy(isSending = false) }
        }
    }

    fun toggleSilentMode() {
        _state.update { it.copy(isSilentMode = !it.isSilentMode) }
    }

    /**
     * sendMessage clears this same draft by saving an empty string after a successful send.
     */
    fun saveDraft(text: String) {
        matrixRepository.saveDraft(roomId, text)
    }

    fun sendTypingIndicator(isTyping: Boolean) {
        viewModelScope.launch {
            try {
                // Failures are swallowed, so a lost typing update leaves no trace.
                matrixRepository.setTyping(roomId, isTyping)
            } catch (_: Exception) {}
        }
    }

    fun sendVoiceMessage(fileBytes: ByteArray, durationMs: Long, waveform: List<Int> = emptyList()) {
        DebugLogger.action("chat.sendVoice", "duration=${durationMs}ms, size=${fileBytes.size}")
        // A fresh random id per upload, so cancelling one upload never touches another.
        val uploadId = UUID.randomUUID().toString()
        val job = viewModelScope.launch {
            sendVoiceMessageJob(uploadId, fileBytes, durationMs, waveform)
        }
        uploadJobs[uploadId] = job
    }

    fun sendVideoCircle(fileBytes: ByteArray, fileName: String, mimeType: String = "video/mp4") {
        val uploadId = UUID.randomUUID().toString()
        val job = viewModelScope.launch {
            sendVideoCircleJob(uploadId, fileName, fileBytes, mimeType)
        }
        uploadJobs[uploadId] = job
    }

    /**
     * After a cancel, the upload job's catch block finds no entry with this id, so the
     * cancellation is not shown as an error.
     */
    fun cancelUpload(uploadId: String) {
        // Cancel happens before removal, and the file row is filtered out of uploadingFiles in the
        // same step, so the screen drops it at once.
        uploadJobs[uploadId]?.cancel()
        uploadJobs.remove(uploadId)
        _state.update {
            it.copy(uploadingFiles = it.uploadingFiles.filter { f -> f.id != uploadId })
        }
    }

    fun sendMedia(fileBytes: ByteArray, fileName: String, mimeType: String) {
        // Size is logged in whole kilobytes by integer division: 1500 bytes shows as 1KB, and
        // anything under 1024 bytes as 0KB.
        DebugLogger.action("chat.sendMedia", "$fileName ($mimeType, ${fileBytes.size / 1024}KB)")
        val uploadId = UUID.randomUUID().toString()
        val job = viewModelScope.launch {
            sendMediaJob(uploadId, fileName, fileBytes, mimeType)
        }
        uploadJobs[uploadId] = job
    }

    fun initiateCall(roomName: String, isVideo: Boolean) {
        DebugLogger.action("call.start", "${if (isVideo) "video" else "audio"} room=$roomName")
        // Stored before the invite is sent, so endCall can still send a hangup even if the invite
        // failed.
        lastCallRoomName = roomName
        viewModelScope.launch {
            try {
                matrixRepository.sendCallInvite(roomId, roomName, isVideo)
            } catch (e: Exception) {
                Log.e("ChatVM", "initiateCall error", e)
            }
        }
    }

    fun endCall() {
        val roomName = lastCallRoomName ?: return
        viewModelScope.launch {
            try {
                matrixRepository.sendCallHangup(roomId, roomName)
            } catch (e: Exception) {
                Log.e("ChatVM", "endCall error", e)
            }
            // Cleared even when the hangup fails, so a second endCall sends nothing.
            lastCallRoomName = null
        }
    }

    fun setReplyingTo(message: ChatMessage?) {
        // Setting a reply target drops any edit target, and setEditing does the reverse, so at
        // most one of them is set.
        _state.update { it.copy(replyingTo = message, editingMessage = null) }
    }

    fun setEditing(message: ChatMessage?) {
        _state.update { it.copy(replyingTo = null, editingMessage = message) }
    }

    fun cancelReplyOrEdit() {
        _state.update { it.copy(replyingTo = null, editingMessage = null) }
    }

    fun deleteMessage(eventId: String) {
        DebugLogger.action("chat.delete", eventId)
        viewModelScope.launch {
            try {
                matrixRepository.redactMessage(roomId, eventId)
                // Messages are reloaded only after a successful redaction.
                loadMessages()
            } catch (e: Exception) {
                Log.e("ChatVM", "deleteMessage error", e)
            }
        }
    }

    fun sendReaction(eventId: String, emoji: String) {
        DebugLogger.action("chat.react", "$emoji on $eventId")
        viewModelScope.launch {
            try {
                matrixRepository.sendReaction(roomId, eventId, emoji)
            } catch (e: Exception) {
                Log.e("ChatVM", "sendReaction error", e)
            }
        }
    }

    fun pinMessage(eventId: String) {
        viewModelScope.launch {
            // Pin and forward failures are ignored without logging, and neither reloads any state.
            try { matrixRepository.pinMessage(roomId, eventId) } catch (_: Exception) {}
        }
    }

    fun forwardMessage(body: String, toRoomId: String, senderName: String = "") {
        DebugLogger.action("chat.forward", "to=$toRoomId")
        viewModelScope.launch {
            try { matrixRepository.forwardMessage(roomId, toRoomId, body, senderName) } catch (_: Exception) {}
        }
    }

    fun markAsRead() {
        viewModelScope.launch {
            // Uses the messages held in the state, so the receipt goes to the last message that
            // was loaded.
            val lastMsg = _state.value.messages.lastOrNull()
            if (lastMsg != null) {
                matrixRepository.sendReadReceipt(roomId, lastMsg.eventId)
            }
        }
    }

    fun createPoll(question: String, options: List<String>, isAnonymous: Boolean, isMultipleChoice: Boolean) {
        viewModelScope.launch {
            try {
                courierApi.createPoll(mapOf(
                    "chatId" to roomId,
                    "question" to question,
                    "options" to options,
                    "isAnonymous" to isAnonymous,
                    "isMultipleChoice" to isMultipleChoice
                ))
            } catch (e: Exception) { Log.e("ChatVM", "createPoll error", e) }
            // Polls are reloaded whether the request succeeded or failed; votePoll and closePoll
            // do the same.
            loadPolls()
        }
    }

    fun votePoll(pollId: String, optionIndex: Int) {
        viewModelScope.launch {
            try { courierApi.votePoll(pollId, mapOf("optionIndex" to optionIndex)) }
            catch (e: Exception) { Log.e("ChatVM", "votePoll error", e) }
            loadPolls()
        }
    }

    fun closePoll(pollId: String) {
        viewModelScope.launch {
            try { courierApi.closePoll(pollId) }
            catch (e: Exception) { Log.e("ChatVM", "closePoll error", e) }
            loadPolls()
        }
    }

    private fun loadPolls() {
        viewModelScope.launch {
            try {
                val polls = courierApi.getChatPolls(roomId)
                // The user id is stored together with the polls in one update, so both appear in
                // the state at the same moment.
                val myUserId = sessionStore.getUserId()
                _state.update { it.copy(polls = polls, myUserId = myUserId) }
            } catch (e: Exception) { Log.e("ChatVM", "loadPolls error", e) }
        }
    }

    fun scheduleMessage(text: String, scheduledAtMs: Long) {
        viewModelScope.launch {
            try {
                // The time is passed through as given, and nothing is reloaded afterwards; a
                // failure is only logged.
                courierApi.scheduleMessage(mapOf(
                    "chatId" to roomId,
                    "text" to text,
                    "scheduledAt" to scheduledAtMs
                ))
            } catch (e: Exception) { Log.e("ChatVM", "scheduleMessage error", e) }
        }
    }
}

/*
 * Backs a chat-info screen: it loads room metadata, the creator and the member list from
 * MatrixRepository, then enriches members with role, online state and last-seen time from the
 * courier user directory. After loading, each PresenceTracker tick rewrites the online and
 * last-seen fields in the same state, using courierIdMap, which loading fills, to link courier
 * users to Matrix members. Room actions (rename, invite, kick, auto-delete, delete) call the
 * repository and patch state only when the call returns, and they swallow exceptions so the state
 * is left unchanged.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker
import exchange.honeymoney.berizakaz.data.repository.MatrixRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChatInfoViewModel @Inject constructor(
    private val matrixRepository: MatrixRepository,
    private val courierApi: CourierApiService,
    private val sessionStore: SessionStore,
    private val presenceTracker: PresenceTracker,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Read once from SavedStateHandle under the key "roomId"; every repository call below targets
     * this room.
     */
    val roomId: String = savedStateHandle.get<String>("roomId") ?: ""

    private val _state = MutableStateFlow(ChatInfoState())
    val state: StateFlow<ChatInfoState> = _state.asStateFlow()

    /** Maps courier user ID → Matrix user ID for presence cross-reference */
    private val courierIdMap = mutableMapOf<String, String>()

    init {
        // Loading and the presence collector run as separate coroutines, so ticks that arrive
        // before members exist are skipped by the empty check below.
        loadInfo()
        // Live updates from PresenceTracker
        viewModelScope.launch {
            // A member matches a presence entry if its Matrix ID contains the first 8 characters
            // of the presence userId, or if courierIdMap maps that presence userId to the member;
            // the first matching entry wins. For example, presence userId "abcdefgh123" gives
            // "abcdefgh", which matches the member "@abcdefghq:srv".
            presenceTracker.updateTick.collect {
                val current = _state.value
                if (current.members.isEmpty()) return@collect

                // Update member list online/lastSeen status
                val updatedMembers = current.members.map { member ->
                    val presence = presenceTracker.presenceMap.value.values.find { p ->
                        member.userId.contains(p.userId.take(8)) ||
                                (member.userId in courierIdMap.values && courierIdMap.entries.find { it.value == member.userId }?.key == p.userId)
                    }
                    if (presence != null) {
                        // A null lastSeenAt from presence keeps the previously known value.
                        member.copy(isOnline = presence.isOnline, lastSeenAt = presence.lastSeenAt ?: member.lastSeenAt)
                    } else member
                }

                // Update DM "other user" online + lastSeen
                val otherPresence = current.otherUser?.id?.let { presenceTracker.presenceMap.value[it] }
                // The DM partner is looked up directly by courier user ID; only isOnline goes on
                // the user object, while last-seen is kept separately in otherUserLastSeen.
                val updatedOtherUser = if (otherPresence != null) {
                    current.otherUser?.copy(isOnline = otherPresence.isOnline)
                } else current.otherUser

                _state.value = current.copy(
                    members = updatedMembers,
                    otherUser = updatedOtherUser,
                    otherUserLastSeen = otherPresence?.lastSeenAt ?: current.otherUserLastSeen,
                )
            }
        }
    }

    private fun loadInfo() {
        viewModelScope.launch {
            // Uses the repository's current room snapshot; if the room isn't there, name and flags
            // keep their defaults and the DM branch below is skipped.
            val roomInfo = matrixRepository.rooms.value.find { it.roomId == roomId }
            val myMatrixId = matrixRepository.myUserId

            roomInfo?.let {
                _state.value = _state.value.copy(
                    roomName = it.name,
                    memberCount = it.memberCount,
                    isDirect = it.isDirect,
                    avatarUrl = it.avatarMxc,
                    myUserId = myMatrixId,
                )
            }

            // Get creator of the room
            val creatorId = matrixRepository.getRoomCreator(roomId)
            // The creator is stored before the members, so isCreator and canManage can compare
            // against it.
            _state.value = _state.value.copy(creatorId = creatorId)

            // Get real Matrix members first
            val matrixMembers = matrixRepository.getRoomMemberList(roomId)

            try {
                // Any failure from here on falls through to the Matrix-only fallback in the catch
                // block.
                val allUsers = courierApi.getUsers()

                // Build reverse map: Matrix user ID → courier UserDto, on the signed-in user's server
                val serverName = sessionStore.getMatrixUserId()?.substringAfter(':') ?: ""
                // The server is the text after the first ':' of the stored Matrix ID. For example,
                // "@ann:example.org" gives "example.org", so login "bob" is keyed as
                // "@bob:example.org".
                val matrixIdToUser = allUsers.associateBy { "@${it.login}:$serverName" }

                // Also build map by name for fallback matching
                val nameToUser = allUsers.associateBy { it.name }
                // On a key collision, the name-keyed entry replaces the Matrix-ID-keyed one.
                val userLookup = matrixIdToUser + nameToUser

                // Find my courier user by matching Matrix user ID (the whole ID, not a part of it)
                val myCourierUser = myMatrixId?.let { matrixId ->
                    allUsers.find { it.login != null && matrixId.equals("@${it.login}:$serverName", ignoreCase = true) }
                }
                // myRole stays null when no login matches, leaving canManage to depend on the
                // creator check.
                _state.value = _state.value.copy(myRole = myCourierUser?.role)

                // DM: find other user from room name
                if (roomInfo?.isDirect == true) {
                    // Takes the first courier user whose name or login equals the room name,
                    // ignoring case.
                    val otherCourier = allUsers.find { user ->
                        user.name.equals(roomInfo.name, ignoreCase = true) || user.login?.equals(roomInfo.name, ignoreCase = true) == true
                    }
                    _state.value = _state.value.copy(otherUser = otherCourier, otherUserLastSeen = otherCourier?.lastSeenAt)
                }

                // Map Matrix members to user info
                val members = matrixMembers.map { (memberId, matrixName) ->
                    val user = userLookup[memberId]
                        ?: allUsers.find { it.name.equals(matrixName, ignoreCase = true) }
                    // Records courier ID → Matrix ID so that presence ticks can find members whose
                    // IDs don't share the 8-character prefix.
                    if (user != null) courierIdMap[user.id] = memberId

                    // Members without a courier match are shown offline. The list is then sorted
                    // with the creator first, then online members, then by display name.
                    MemberInfo(
                        userId = memberId,
                        displayName = user?.name ?: matrixName,
                        role = user?.role,
                        isOnline = user?.isOnline ?: false,
                        isCreator = memberId == creatorId,
                        lastSeenAt = user?.lastSeenAt,
                    )
                }.sortedWith(
                    compareByDescending<MemberInfo> { it.isCreator }
                        .thenByDescending { it.isOnline }
                        .thenBy { it.displayName }
                )

                // memberCount is replaced by the resolved member list size, overriding the room's
                // count.
                _state.value = _state.value.copy(memberCount = members.size, members = members, isLoading = false, allUsers = allUsers)
            } catch (_: Exception) {
                // Fallback: show Matrix members with display names
                val members = matrixMembers.map { (memberId, name) ->
                    MemberInfo(userId = memberId, displayName = name, isCreator = memberId == creatorId)
                }
                // The fallback has no roles or online data and leaves allUsers unset.
                _state.value = _state.value.copy(memberCount = members.size, members = members, isLoading = false)
            }
        }
    }

    fun renameRoom(newName: String) {
        viewModelScope.launch {
            try {
                matrixRepository.setRoomName(roomId, newName)
                // The name changes locally only after setRoomName returns.
                _state.value = _state.value.copy(roomName = newName)
            } catch (_: Exception) {}
        }
    }

    fun inviteUser(matrixUserId: String, displayName: String) {
        viewModelScope.launch {
            try {
                matrixRepository.inviteUser(roomId, matrixUserId)
                val current = _state.value.members.toMutableList()
                // The invitee is appended unsorted, carrying only an ID and a name.
                current.add(MemberInfo(matrixUserId, displayName))
                _state.value = _state.value.copy(memberCount = current.size, members = current)
            } catch (_: Exception) {}
        }
    }

    fun kickMember(userId: String) {
        viewModelScope.launch {
            try {
                matrixRepository.kickUser(roomId, userId)
                // memberCount is reduced by one even if userId was not in the list.
                _state.value = _state.value.copy(
                    members = _state.value.members.filter { it.userId != userId },
                    memberCount = _state.value.memberCount - 1,
                )
            } catch (_: Exception) {}
        }
    }

    /** Returns true if current user is creator or admin */
    fun canManage(): Boolean {
        val s = _state.value
        // Before loading completes, both myUserId and myRole are unset, so this returns false.
        return (s.myUserId != null && s.myUserId == s.creatorId) || s.myRole == "admin"
    }

    fun setAutoDelete(seconds: Int) {
        viewModelScope.launch {
            // Nothing in state reflects the auto-delete setting, and failures are silent.
            try { matrixRepository.setAutoDelete(roomId, seconds) } catch (_: Exception) {}
        }
    }

    fun deleteRoom(onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                matrixRepository.deleteRoom(roomId)
                // The callback runs only if deleteRoom returns without throwing.
                onSuccess()
            } catch (_: Exception) {}
        }
    }
}

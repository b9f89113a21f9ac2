/*
 * Looks up a user profile by the "login" navigation argument and opens a Matrix direct chat with
 * that user. At construction it fetches all users and publishes the first match in user. createDm
 * reads that value, so it acts only after the lookup has succeeded, and it publishes the new room
 * id in createdRoomId.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.data.repository.MatrixRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class UserProfileViewModel @Inject constructor(
    private val api: CourierApiService,
    private val matrixRepository: MatrixRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val login: String = savedStateHandle.get<String>("login") ?: ""

    private val _user = MutableStateFlow<UserDto?>(null)
    val user: StateFlow<UserDto?> = _user.asStateFlow()

    private val _createdRoomId = MutableStateFlow<String?>(null)
    val createdRoomId: StateFlow<String?> = _createdRoomId.asStateFlow()

    init {
        viewModelScope.launch {
            try {
                val users = api.getUsers()
                // The first user whose login matches exactly, or whose name or login matches
                // ignoring case, wins; with no match, or if the request throws, user stays null.
                _user.value = users.find { it.login == login || it.name.equals(login, ignoreCase = true) || it.login.equals(login, ignoreCase = true) }
            } catch (_: Exception) {}
        }
    }

    fun createDm() {
        // Calling this before the profile has loaded does nothing.
        val u = _user.value ?: return
        // Without a login, the Matrix localpart is derived from the display name
        val login = u.login ?: u.name.lowercase().replace(" ", "")
        // The server is the signed-in user's own, e.g. name "Ann Lee" with no login on
        // "@me:server" gives "@annlee:server".
        val serverName = matrixRepository.myUserId?.substringAfter(':') ?: return
        val matrixId = "@$login:$serverName"
        viewModelScope.launch {
            try {
                val roomId = matrixRepository.createDmRoom(matrixId)
                // A null room id or a thrown error leaves createdRoomId unchanged, so observers
                // only ever receive a real room id.
                if (roomId != null) _createdRoomId.value = roomId
            } catch (_: Exception) {}
        }
    }
}

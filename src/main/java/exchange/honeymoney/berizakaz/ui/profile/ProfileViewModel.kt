/*
 * Exposes the signed-in user's profile as a StateFlow that starts at null and is filled once at
 * construction. It loads from the server first and falls back to locally stored session data.
 * Logout signs out remotely, clears the local session, then runs the caller's callback.
 */
package exchange.honeymoney.berizakaz.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val api: CourierApiService,
    private val sessionStore: SessionStore
) : ViewModel() {

    private val _user = MutableStateFlow<UserDto?>(null)
    val user: StateFlow<UserDto?> = _user.asStateFlow()

    init {
        // Загружаем профиль с сервера; при ошибке берём имя из SessionStore
        viewModelScope.launch {
            try {
                // Any exception from getMe, network or otherwise, sends control to the local
                // fallback below.
                val response = api.getMe()
                _user.value = response.user
            } catch (_: Exception) {
                // Fallback — берём из локального хранилища
                val name = sessionStore.getUserName() ?: return@launch
                val matrixUserId = sessionStore.getMatrixUserId() ?: ""
                // Reached only when a name is stored, otherwise user stays null; id is empty
                // without a Matrix id.
                _user.value = UserDto(
                    id = matrixUserId,
                    name = name,
                    phone = null, email = null
                )
            }
        }
    }

    /**
     * The sign-out error is ignored, so the local session is cleared and onDone runs even offline.
     * The callback runs only after clear returns, and never if viewModelScope is cancelled first.
     */
    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            try { api.signOut() } catch (_: Exception) {}
            sessionStore.clear()
            onDone()
        }
    }
}

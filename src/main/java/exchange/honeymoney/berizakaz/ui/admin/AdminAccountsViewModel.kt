/*
 * Keeps the admin accounts screen's state in one AdminAccountsState flow, loaded at construction
 * and reloaded on demand. Each admin action runs its CourierApiService call through perform, which
 * then calls load on success, so the screen shows the server's list rather than a local edit.
 * Failures from either path go into the same error field, which the next load clears.
 */
package exchange.honeymoney.berizakaz.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.dto.UpdateUserRequest
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * isLoading starts true because init begins the first load at once, so the screen shows loading
 * before any request returns.
 */
data class AdminAccountsState(
    val users: List<UserDto> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)

/**
 * Управление учётками: список пользователей и админские действия над ними.
 * Каждое действие после успеха заново загружает список.
 */
@HiltViewModel
class AdminAccountsViewModel @Inject constructor(
    private val api: CourierApiService
) : ViewModel() {

    private val _state = MutableStateFlow(AdminAccountsState())
    val state: StateFlow<AdminAccountsState> = _state.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clearing error here removes a message left by a failed action once the list reloads.
            _state.value = _state.value.copy(isLoading = true, error = null)
            try {
                val users = api.getUsers()
                _state.value = _state.value.copy(users = users, isLoading = false)
            } catch (e: Exception) {
                // A failed load keeps the previous list and only sets the message.
                _state.value = _state.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun createUser(body: Map<String, Any?>) = perform { api.createUser(body) }

    fun deleteUser(id: String) = perform { api.deleteUser(id) }

    fun blockUser(id: String, body: Map<String, Any?>) = perform { api.blockUser(id, body) }

    fun wipeUser(id: String, body: Map<String, Any?>) = perform { api.wipeUser(id, body) }

    fun updateUser(id: String, request: UpdateUserRequest) = perform { api.updateUser(id, request) }

    /** Runs one admin call; the list is reloaded only after it succeeds, otherwise the error shows. */
    private fun perform(call: suspend () -> Any?) {
        viewModelScope.launch {
            try {
                call()
                // load launches its own coroutine, so this returns at once; a failed reload is
                // reported by load, not by the catch below.
                load()
            } catch (e: Exception) {
                // isLoading is left unchanged, since only load sets it.
                _state.value = _state.value.copy(error = e.message)
            }
        }
    }
}

/*
 * Keeps one ProxyState flow for the proxy settings screen, first filled by load with the signed-in
 * user's role, the proxy configurations and, for admins, all users. Create, delete and toggle each
 * call the courier API in viewModelScope and write back by copying the current state, so untouched
 * fields keep their values. Failures only set error. Create reloads everything, while delete and
 * toggle patch the local list after the server call returns.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel управления прокси-конфигурациями.
 *
 * Список загружается при создании ViewModel. Список пользователей
 * запрашивается только для роли admin.
 */
@HiltViewModel
class ProxyViewModel @Inject constructor(
    private val api: CourierApiService,
    private val sessionStore: SessionStore,
) : ViewModel() {

    private val _state = MutableStateFlow(ProxyState())
    val state: StateFlow<ProxyState> = _state.asStateFlow()

    /**
     * Runs once at construction, so the screen starts in the loading state.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            // Only isLoading changes here, so an earlier error stays set until a reload succeeds.
            _state.value = _state.value.copy(isLoading = true)
            try {
                // The calls run one after another, so if getMe throws, configs are never
                // requested.
                val me = api.getMe().user
                val configs = api.getProxyConfigs().configs
                // Any role other than the exact string "admin" leaves allUsers empty.
                val users = if (me.role == "admin") {
                    api.getUsers()
                } else emptyList()
                _state.value = _state.value.copy(
                    configs = configs,
                    myRole = me.role,
                    allUsers = users,
                    isLoading = false,
                    error = null,
                )
            } catch (e: Exception) {
                // Configs, role and users keep their previous values, and error takes the
                // exception message, which may be null.
                _state.value = _state.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    /**
     * This is false until a load succeeds, because myRole starts as null.
     */
    val isAdmin: Boolean get() = _state.value.myRole == "admin"

    /** Создание конфигурации; пустые username/password и отсутствующие поля не отправляются. */
    fun createConfig(
        name: String,
        type: String,
        host: String,
        port: Int,
        username: String?,
        password: String?,
        assignedTo: List<String>?,
        wgConfig: Map<String, String>? = null,
    ) {
        viewModelScope.launch {
            try {
                // For example, username "  " is blank and left out, while assignedTo = emptyList()
                // is sent as an empty list because only null is skipped.
                val body = buildMap<String, Any> {
                    put("name", name)
                    put("type", type)
                    put("host", host)
                    put("port", port)
                    if (!username.isNullOrBlank()) put("username", username)
                    if (!password.isNullOrBlank()) put("password", password)
                    if (assignedTo != null) put("assignedTo", assignedTo)
                    if (wgConfig != null) put("wgConfig", wgConfig)
                }
                api.createProxyConfig(body)
                // This starts a separate coroutine that refetches the user, configs and users.
                load()
            } catch (e: Exception) {
                // Only error changes here, and the existing list stays as it was.
                _state.value = _state.value.copy(
                    error = "Ошибка: ${e.message}",
                )
            }
        }
    }

    fun deleteConfig(id: String) {
        viewModelScope.launch {
            try {
                api.deleteProxyConfig(id)
                // The entry is removed locally only after the server call returns; on failure the
                // list stays unchanged and the error is shown.
                _state.value = _state.value.copy(
                    configs = _state.value.configs.filter { it.id != id },
                )
            } catch (e: Exception) { _state.value = _state.value.copy(error = "Ошибка: ${e.message}") }
        }
    }

    fun toggleConfig(id: String, active: Boolean) {
        viewModelScope.launch {
            try {
                api.updateProxyConfig(id, mapOf("isActive" to active))
                _state.value = _state.value.copy(
                    configs = _state.value.configs.map {
                        // If no entry has this id, the list comes back unchanged.
                        if (it.id == id) it.copy(isActive = active) else it
                    },
                )
            } catch (e: Exception) { _state.value = _state.value.copy(error = "Ошибка: ${e.message}") }
        }
    }
}

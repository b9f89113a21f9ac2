/*
 * Backs the sign-in screen. On creation it checks for a stored session, and otherwise signIn runs
 * the login. Progress, login status and error text all go out through one state flow. signIn runs
 * its steps in order: courier login, saving the courier session, fetching and saving Matrix
 * credentials, sending the FCM token, connecting presence, then starting the debug logger. If any
 * step other than the FCM step throws, isLoggedIn stays false and a user-facing error message is
 * set.
 */
package exchange.honeymoney.berizakaz.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.PresenceTracker
import exchange.honeymoney.berizakaz.data.remote.dto.SignInRequest
import exchange.honeymoney.berizakaz.service.DebugLogger
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val api: CourierApiService,
    private val sessionStore: SessionStore,
    private val presenceTracker: PresenceTracker
) : ViewModel() {

    /**
     * Only coroutines in viewModelScope update this flow. Each update copies the current value, so
     * fields it does not name keep their values.
     */
    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    init {
        // Runs at construction, so isCheckingSession is cleared exactly once per ViewModel,
        // whether or not a session exists.
        checkExistingSession()
    }

    private fun checkExistingSession() {
        viewModelScope.launch {
            val isLogged = sessionStore.isLoggedIn()
            if (isLogged) {
                // Init logger + refresh FCM token on app start
                val token = sessionStore.getCourierToken()
                val name = sessionStore.getUserName()
                DebugLogger.init(token, name)
                DebugLogger.action("app.start", "existing session")
                try {
                    // The empty catch swallows FCM or network failures, so a stored session still
                    // counts as logged in.
                    val fcm = FirebaseMessaging.getInstance().token.await()
                    api.saveFcmToken(mapOf("token" to fcm))
                } catch (_: Exception) {}
            }
            // Reached on both branches, including after an FCM failure, so the UI never stays
            // stuck in the checking state.
            _state.value = _state.value.copy(
                isLoggedIn = isLogged,
                isCheckingSession = false
            )
        }
    }

    fun signIn(identifier: String, password: String) {
        viewModelScope.launch {
            // Clears the error left by any earlier attempt before the new request starts.
            _state.value = _state.value.copy(isLoading = true, error = null)
            try {
                // 1) Sign in to the courier API → get courier token
                val loginResult = api.signIn(SignInRequest(identifier, password))
                sessionStore.saveCourierSession(
                    token = loginResult.token,
                    userId = loginResult.user.id,
                    userName = loginResult.user.name
                )

                // 2) Get Matrix credentials from the courier API
                val matrixCreds = api.getMatrixToken("BERIZAKAZ_ANDROID_${loginResult.user.id.take(8)}")
                // The device name used above keeps at most 8 characters of the user id. For
                // example, id "abcdef123456" gives "BERIZAKAZ_ANDROID_abcdef12".
                sessionStore.saveMatrixSession(
                    accessToken = matrixCreds.access_token,
                    userId = matrixCreds.user_id,
                    deviceId = matrixCreds.device_id
                )

                // 3) Send FCM token to server for push notifications
                try {
                    // A failure here is only logged, and login still completes.
                    val fcmToken = com.google.firebase.messaging.FirebaseMessaging.getInstance()
                        .token.await()
                    api.saveFcmToken(mapOf("token" to fcmToken))
                    android.util.Log.d("Auth", "FCM token sent to server")
                } catch (e: Exception) {
                    android.util.Log.e("Auth", "Failed to send FCM token", e)
                }

                // 4) Connect presence tracking, init logger and mark the user as logged in
                presenceTracker.connect()
                DebugLogger.init(loginResult.token, loginResult.user.name)
                DebugLogger.action("auth.login", loginResult.user.login)

                _state.value = _state.value.copy(
                    isLoading = false,
                    isLoggedIn = true
                )
            } catch (e: retrofit2.HttpException) {
                // Takes the "error" field from a JSON error body. A missing or unparsable body
                // gives an empty string, so the status-code fallbacks apply. For example, a 401
                // with {"error":"Blocked"} shows "Blocked", while a 401 with an empty body shows
                // the fixed 401 message.
                val serverMsg = try {
                    val body = e.response()?.errorBody()?.string() ?: "{}"
                    org.json.JSONObject(body).optString("error", "")
                } catch (_: Exception) { "" }
                val msg = when {
                    serverMsg.isNotBlank() -> serverMsg
                    e.code() == 401 -> "Неверный логин или пароль"
                    e.code() == 404 -> "Пользователь не найден"
                    else            -> "Ошибка сервера (${e.code()})"
                }
                _state.value = _state.value.copy(isLoading = false, error = msg)
            } catch (_: java.net.UnknownHostException) {
                // These network-specific catches come before the generic Exception handler,
                // because Kotlin uses the first catch that matches.
                _state.value = _state.value.copy(isLoading = false, error = "Нет подключения к серверу")
            } catch (_: java.net.SocketTimeoutException) {
                _state.value = _state.value.copy(isLoading = false, error = "Сервер не отвечает")
            } catch (e: Exception) {
                // Catches everything else, including failures from the session store or presence
                // connection, and falls back to a fixed text when localizedMessage is null.
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Ошибка входа: ${e.localizedMessage ?: "неизвестная ошибка"}"
                )
            }
        }
    }
}

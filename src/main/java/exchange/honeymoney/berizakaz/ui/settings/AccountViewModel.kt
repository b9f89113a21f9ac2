/*
 * Keeps the account settings screen's profile in one AccountState flow that the UI observes.
 * Building the model loads the current user from the API. The three update functions change only
 * local fields. saveProfile sends the name and bio, sends the phone only if it differs from the
 * loaded user, then fetches the user again. uploadAvatar sends the image bytes as a multipart part
 * and stores the user that comes back. Each network call runs in viewModelScope, and failures are
 * caught into the error field rather than thrown.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import exchange.honeymoney.berizakaz.data.remote.dto.UpdateProfileRequest
import exchange.honeymoney.berizakaz.data.remote.dto.UpdateUserRequest

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@HiltViewModel
class AccountViewModel @Inject constructor(
    private val api: CourierApiService,
    private val sessionStore: SessionStore
) : ViewModel() {

    /**
     * Every change replaces the whole state through copy, so any field not named keeps its
     * previous value.
     */
    private val _state = MutableStateFlow(AccountState())
    val state: StateFlow<AccountState> = _state.asStateFlow()

    /**
     * Loading starts as soon as the model is built, so the screen gets filled state without
     * calling anything.
     */
    init { loadUser() }

    private fun loadUser() {
        viewModelScope.launch {
            try {
                val user = api.getMe().user
                // A null bio or phone becomes an empty string, so the editable fields always hold
                // text.
                _state.value = _state.value.copy(
                    user = user,
                    displayName = user.name,
                    bio = user.bio ?: "",
                    phone = user.phone ?: ""
                )
            } catch (e: Exception) {
                // Fall back to the locally stored name when the profile can't be fetched
                val name = sessionStore.getUserName() ?: ""
                _state.value = _state.value.copy(displayName = name, error = "Не удалось загрузить профиль")
            }
        }
    }

    /**
     * Any edit clears saveSuccess so an earlier save confirmation stops showing.
     */
    fun updateDisplayName(value: String) { _state.value = _state.value.copy(displayName = value, saveSuccess = false) }
    fun updateBio(value: String) { _state.value = _state.value.copy(bio = value, saveSuccess = false) }
    fun updatePhone(value: String) { _state.value = _state.value.copy(phone = value, saveSuccess = false) }

    fun saveProfile() {
        viewModelScope.launch {
            // Clears the old error and success flag before any call, and isSaving stays true until
            // one branch finishes.
            _state.value = _state.value.copy(isSaving = true, saveSuccess = false, error = null)
            try {
                // This snapshot fixes what gets sent, so edits made while the requests run are not
                // part of this save.
                val current = _state.value
                api.updateProfile(UpdateProfileRequest(name = current.displayName, bio = current.bio))
                // Update phone via user update if it changed
                val userId = current.user?.id
                // The loaded phone is read as an empty string when it is null, so an untouched
                // empty field makes no call. A state with no loaded user never sends the phone.
                if (userId != null && current.phone != (current.user?.phone ?: "")) {
                    api.updateUser(userId, UpdateUserRequest(phone = current.phone))
                }
                // saveSuccess becomes true only after every call succeeds; a later failure does not
                // undo earlier writes.
                val updated = api.getMe().user
                _state.value = _state.value.copy(isSaving = false, saveSuccess = true, user = updated)
            } catch (e: Exception) {
                _state.value = _state.value.copy(isSaving = false, error = "Ошибка сохранения: ${e.message}")
            }
        }
    }

    fun uploadAvatar(bytes: ByteArray, mimeType: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isUploading = true, error = null)
            try {
                // The extension is picked by substring, so "image/png" gives png, "image/webp"
                // gives webp, and any other type gives jpg.
                val ext = when {
                    mimeType.contains("png") -> "png"
                    mimeType.contains("webp") -> "webp"
                    else -> "jpg"
                }
                // toMediaTypeOrNull returns null for a type it cannot parse, and the body is then
                // built with no content type.
                val body = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
                // Sent under the form field "avatar" with a file name such as avatar.png.
                val part = MultipartBody.Part.createFormData("avatar", "avatar.$ext", body)
                val updatedUser = api.uploadAvatar(part)
                _state.value = _state.value.copy(isUploading = false, user = updatedUser)
            } catch (e: Exception) {
                _state.value = _state.value.copy(isUploading = false, error = "Ошибка загрузки аватара")
            }
        }
    }
}

/*
 * Holds the finance screen's state and runs its server calls, exposing one StateFlow that is
 * rebuilt after each successful action. Loading starts on creation and fetches the user's profile,
 * balance, transactions and requests. Shared request lists and the summary are fetched only for
 * staff roles. Creating, confirming, approving or rejecting a request each call the API in a
 * coroutine and then call load again, while failures only set the error message.
 */
package exchange.honeymoney.berizakaz.ui.finance

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exchange.honeymoney.berizakaz.data.remote.CourierApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@HiltViewModel
class FinanceViewModel @Inject constructor(
    private val api: CourierApiService
) : ViewModel() {

    /**
     * Only this class writes the state; the UI observes the read-only view below.
     */
    private val _state = MutableStateFlow(FinanceUiState())
    val state: StateFlow<FinanceUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // The four personal fetches below run one after another, and any failure among them
            // skips the rest and goes to the outer catch.
            _state.value = _state.value.copy(isLoading = true)
            try {
                val me = api.getMe()
                val balance = api.getMyBalance()
                val txs = api.getMyTransactions()
                val reqs = api.getMyRequests()
                val role = me.user.role
                // For example, role "accountant" gives canSeePending false and canSeeSummary true,
                // so isStaff is still true and the pending and confirmed lists are fetched as
                // well.
                val canSeePending = role in listOf("admin", "dispatcher")
                val canSeeSummary = role in listOf("admin", "accountant")
                // Any staff role loads all shared finance data; each fetch falls back on failure
                val isStaff = canSeePending || canSeeSummary
                val pending = if (isStaff) {
                    try { api.getAllRequests("pending") } catch (_: Exception) { emptyList() }
                } else emptyList()

                val confirmed = if (isStaff) {
                    try { api.getAllRequests("confirmed") } catch (_: Exception) { emptyList() }
                } else emptyList()

                val summary = if (isStaff) {
                    try { api.getFinanceSummary() } catch (_: Exception) { null }
                } else null
                // A new FinanceUiState replaces the old one, so any field not passed here,
                // including error, takes its default.
                _state.value = FinanceUiState(
                    balance = balance,
                    transactions = txs,
                    myRequests = reqs,
                    pendingRequests = pending,
                    confirmedRequests = confirmed,
                    summary = summary,
                    myRole = role,
                    isLoading = false
                )
            } catch (e: Exception) {
                // Data from the previous successful load stays on screen; only the loading flag
                // and the message change.
                _state.value = _state.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun createRequest(
        type: String,
        amount: Double,
        description: String,
        receiptUri: Uri? = null,
        contentResolver: ContentResolver? = null
    ) {
        viewModelScope.launch {
            try {
                if (receiptUri != null && contentResolver != null) {
                    // If the stream cannot be opened, an empty byte array is uploaded instead of
                    // failing.
                    val bytes = contentResolver.openInputStream(receiptUri)?.use { it.readBytes() } ?: byteArrayOf()
                    val mime = contentResolver.getType(receiptUri) ?: "image/jpeg"
                    val requestBody = bytes.toRequestBody(mime.toMediaType())
                    // The part name and file name are fixed, even when the MIME type found above
                    // is not JPEG.
                    val part = MultipartBody.Part.createFormData("receipt", "receipt.jpg", requestBody)
                    api.createFinanceRequestWithReceipt(
                        receipt = part,
                        type = type.toRequestBody("text/plain".toMediaType()),
                        amount = amount.toString().toRequestBody("text/plain".toMediaType()),
                        description = description.toRequestBody("text/plain".toMediaType())
                    )
                } else {
                    // This path is used whenever either the URI or the resolver is missing.
                    api.createFinanceRequest(
                        mapOf("type" to type, "amount" to amount, "description" to description)
                    )
                }
                // load starts its own coroutine, so this call returns before the refresh finishes.
                load()
            } catch (e: Exception) {
                // isLoading is left unchanged here because this action never sets it.
                _state.value = _state.value.copy(error = e.message)
            }
        }
    }

    /**
     * Confirm, approve and reject share one pattern: they send an empty body and reload on
     * success.
     */
    fun confirmRequest(id: String) {
        viewModelScope.launch {
            try { api.confirmFinanceRequest(id, emptyMap()); load() }
            catch (e: Exception) { _state.value = _state.value.copy(error = e.message) }
        }
    }

    fun approveRequest(id: String) {
        viewModelScope.launch {
            try { api.approveFinanceRequest(id, emptyMap()); load() }
            catch (e: Exception) { _state.value = _state.value.copy(error = e.message) }
        }
    }

    fun rejectRequest(id: String) {
        viewModelScope.launch {
            try { api.rejectFinanceRequest(id, emptyMap()); load() }
            catch (e: Exception) { _state.value = _state.value.copy(error = e.message) }
        }
    }
}

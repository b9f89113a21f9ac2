/*
 * Declares the backend HTTP API as a Retrofit interface. Each suspend function becomes one request
 * on a path relative to the base URL given to the Retrofit builder, and its return type tells the
 * converter what to decode. The endpoints cover sign-in and session, user and admin management,
 * LiveKit tokens and recordings, proxy configs, finance requests and balances, courier locations,
 * push tokens and chat features such as channels, polls, invite links and stories. The older
 * groups use typed DTOs, while most others send and receive Map<String, Any?> bodies whose keys
 * only the server checks. Except for matrixJoin, a non-2xx reply is thrown as an HttpException
 * instead of being returned.
 */
package exchange.honeymoney.berizakaz.data.remote

import exchange.honeymoney.berizakaz.data.remote.dto.GetMeResponse
import exchange.honeymoney.berizakaz.data.remote.dto.MatrixTokenResponse
import exchange.honeymoney.berizakaz.data.remote.dto.ProxyConfigDto
import exchange.honeymoney.berizakaz.data.remote.dto.ProxyConfigsResponse
import exchange.honeymoney.berizakaz.data.remote.dto.SignInRequest
import exchange.honeymoney.berizakaz.data.remote.dto.SignInResponse
import exchange.honeymoney.berizakaz.data.remote.dto.UpdateProfileRequest
import exchange.honeymoney.berizakaz.data.remote.dto.UpdateUserRequest
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.recordings.RecordingsResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface CourierApiService {

    @POST("auth/signin")
    suspend fun signIn(@Body request: SignInRequest): SignInResponse

    /**
     * This returns Unit, so the response body is discarded and only a failure status or an I/O
     * error reaches the caller.
     */
    @POST("auth/signout")
    suspend fun signOut()

    @GET("app/version")
    suspend fun getAppVersion(): AppVersionResponse

    /**
     * Wrapping the result in Response means HTTP error statuses do not throw; the caller must
     * check isSuccessful and read or close the raw body itself.
     */
    @POST("auth/matrix-join")
    suspend fun matrixJoin(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ResponseBody>

    /**
     * The deviceId value is sent as the device_id query parameter, which Retrofit URL-encodes.
     */
    @GET("auth/matrix-token")
    suspend fun getMatrixToken(@Query("device_id") deviceId: String): MatrixTokenResponse

    @GET("auth/me")
    suspend fun getMe(): GetMeResponse

    @PUT("users/me/profile")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): UserDto

    @Multipart
    @POST("users/me/avatar")
    suspend fun uploadAvatar(@Part avatar: MultipartBody.Part): UserDto

    @GET("users")
    suspend fun getUsers(): List<UserDto>

    /**
     * The id is inserted into the path and URL-encoded, so an id that contains a slash stays
     * within one path segment.
     */
    @GET("users/{id}")
    suspend fun getUser(@Path("id") id: String): UserDto

    @PUT("users/{id}")
    suspend fun updateUser(@Path("id") id: String, @Body request: UpdateUserRequest): UserDto

    @POST("livekit/token")
    suspend fun getLiveKitToken(@Body request: LiveKitTokenRequest): LiveKitTokenResponse

    @GET("livekit/rooms")
    suspend fun getLiveKitRooms(): LiveKitRoomsResponse

    @GET("proxy/configs")
    suspend fun getProxyConfigs(): ProxyConfigsResponse

    @POST("proxy/configs")
    suspend fun createProxyConfig(@Body body: Map<String, @JvmSuppressWildcards Any?>): ProxyConfigDto

    @PUT("proxy/configs/{id}")
    suspend fun updateProxyConfig(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ProxyConfigDto

    /**
     * The return type is Any?, so callers get no typed result from a delete.
     */
    @DELETE("proxy/configs/{id}")
    suspend fun deleteProxyConfig(@Path("id") id: String): Any?

    // ── Finance ───────────────────────────────────────────────────────────────

    @GET("finance/summary")
    suspend fun getFinanceSummary(): FinanceSummaryResponse

    @GET("finance/requests")
    suspend fun getMyRequests(): List<FinanceRequestDto>

    @GET("finance/requests/all")
    suspend fun getAllRequests(@Query("status") status: String? = null): List<FinanceRequestDto>

    /**
     * This posts to the same path as createFinanceRequest, but as multipart form data with a
     * receipt file. A null description is left out of the form, and the caller must build type and
     * amount as text RequestBody parts.
     */
    @Multipart
    @POST("finance/requests")
    suspend fun createFinanceRequestWithReceipt(
        @Part receipt: MultipartBody.Part,
        @Part("type") type: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("description") description: RequestBody?,
    ): FinanceRequestDto

    /**
     * This is the JSON form of the same endpoint, used when the request has no receipt attachment.
     */
    @POST("finance/requests")
    suspend fun createFinanceRequest(@Body body: Map<String, @JvmSuppressWildcards Any?>): FinanceRequestDto

    /**
     * Review, approve, reject and confirm are separate PUT actions on one request id; each takes a
     * free-form body and returns a FinanceRequestDto.
     */
    @PUT("finance/requests/{id}/review")
    suspend fun reviewFinanceRequest(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): FinanceRequestDto

    @PUT("finance/requests/{id}/approve")
    suspend fun approveFinanceRequest(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): FinanceRequestDto

    @PUT("finance/requests/{id}/reject")
    suspend fun rejectFinanceRequest(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): FinanceRequestDto

    @PUT("finance/requests/{id}/confirm")
    suspend fun confirmFinanceRequest(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): FinanceRequestDto

    @GET("finance/balance")
    suspend fun getMyBalance(): BalanceResponse

    @GET("finance/transactions")
    suspend fun getMyTransactions(): List<TransactionDto>

    @POST("finance/transactions")
    suspend fun createTransaction(@Body body: Map<String, @JvmSuppressWildcards Any?>): TransactionDto

    // ── Locations ─────────────────────────────────────────────────────────────

    @GET("locations")
    suspend fun getLocations(): List<LocationDto>

    /**
     * Unlike the other map bodies, the values here are non-null Any, so a caller cannot put a null
     * into the location payload.
     */
    @POST("locations/{courierId}")
    suspend fun updateLocation(
        @Path("courierId") courierId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Any?

    // ── Calls ──────────────────────────────────────────────────────────────────

    @POST("calls")
    suspend fun initiateCall(
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Any

    // ── FCM token ─────────────────────────────────────────────────────────────

    @POST("users/me/fcm-token")
    suspend fun saveFcmToken(@Body body: Map<String, @JvmSuppressWildcards Any?>): Any?

    @DELETE("users/me/fcm-token")
    suspend fun removeFcmToken(): Any?

    // ── Push notify ───────────────────────────────────────────────────────────

    @POST("users/push-notify")
    suspend fun pushNotify(@Body body: Map<String, @JvmSuppressWildcards Any?>): Any?

    // ── Admin ─────────────────────────────────────────────────────────────────

    @POST("auth/create-user")
    suspend fun createUser(@Body body: Map<String, @JvmSuppressWildcards Any?>): Map<String, Any?>

    /**
     * User removal uses the auth/users/{id} path, a different prefix from the users/{id} read and
     * update calls.
     */
    @DELETE("auth/users/{id}")
    suspend fun deleteUser(@Path("id") id: String): Any?

    // ── Admin device management ────────────────────────────────────────────────

    @POST("users/{id}/wipe")
    suspend fun wipeUser(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Any?

    @POST("users/{id}/block")
    suspend fun blockUser(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Any?

    // ── Livekit Recordings ─────────────────────────────────────────────────────

    @GET("livekit/recordings")
    suspend fun getRecordings(): RecordingsResponse

    // ── Scheduled Messages ─────────────────────────────────────────────────────

    @GET("scheduled-messages")
    suspend fun getScheduledMessages(): List<Map<String, @JvmSuppressWildcards Any?>>

    @POST("scheduled-messages")
    suspend fun scheduleMessage(@Body body: Map<String, @JvmSuppressWildcards Any?>): Map<String, @JvmSuppressWildcards Any?>

    @DELETE("scheduled-messages/{id}")
    suspend fun cancelScheduledMessage(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    // ── Media ──────────────────────────────────────────────────────────────────

    @GET("chats/{chatId}/media")
    suspend fun getChatMedia(@Path("chatId") chatId: String): List<Map<String, @JvmSuppressWildcards Any?>>

    // ── Channels ──────────────────────────────────────────────────────────────

    @GET("channels")
    suspend fun getChannels(): List<Map<String, @JvmSuppressWildcards Any?>>

    @POST("channels")
    suspend fun createChannel(@Body body: Map<String, @JvmSuppressWildcards Any?>): Map<String, @JvmSuppressWildcards Any?>

    @POST("channels/{id}/subscribe")
    suspend fun subscribeChannel(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    @GET("channels/{id}/posts")
    suspend fun getChannelPosts(@Path("id") id: String): List<Map<String, @JvmSuppressWildcards Any?>>

    @POST("channels/{id}/post")
    suspend fun postToChannel(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Map<String, @JvmSuppressWildcards Any?>

    // ── Polls ─────────────────────────────────────────────────────────────────

    @GET("polls/chat/{chatId}")
    suspend fun getChatPolls(@Path("chatId") chatId: String): List<Map<String, @JvmSuppressWildcards Any?>>

    @POST("polls")
    suspend fun createPoll(@Body body: Map<String, @JvmSuppressWildcards Any?>): Map<String, @JvmSuppressWildcards Any?>

    @POST("polls/{id}/vote")
    suspend fun votePoll(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Map<String, @JvmSuppressWildcards Any?>

    @POST("polls/{id}/close")
    suspend fun closePoll(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    // ── Invite links ──────────────────────────────────────────────────────────

    @GET("invite-links/chat/{chatId}")
    suspend fun getChatInviteLinks(@Path("chatId") chatId: String): List<Map<String, @JvmSuppressWildcards Any?>>

    @POST("invite-links")
    suspend fun createInviteLink(@Body body: Map<String, @JvmSuppressWildcards Any?>): Map<String, @JvmSuppressWildcards Any?>

    /**
     * The invite code travels only in the path, with no request body.
     */
    @POST("invite-links/join/{code}")
    suspend fun joinByInviteLink(@Path("code") code: String): Map<String, @JvmSuppressWildcards Any?>

    @DELETE("invite-links/{id}")
    suspend fun deleteInviteLink(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    // ── Stories ───────────────────────────────────────────────────────────────

    @GET("stories")
    suspend fun getStories(): List<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * This multipart upload pairs a file part with a text part; unlike the finance description,
     * text is non-null and is always sent.
     */
    @Multipart
    @POST("stories")
    suspend fun createStory(
        @Part file: MultipartBody.Part,
        @Part("text") text: RequestBody,
    ): Map<String, @JvmSuppressWildcards Any?>

    @POST("stories/{id}/view")
    suspend fun viewStory(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>

    @DELETE("stories/{id}")
    suspend fun deleteStory(@Path("id") id: String): Map<String, @JvmSuppressWildcards Any?>
}

/*
 * Declares Retrofit suspend calls for a Matrix homeserver's client-server v3 API and its media
 * upload. They cover rooms, membership, events, reactions, redactions, receipts, state, typing,
 * sync, history, members and devices. The paths have no leading slash, so Retrofit resolves them
 * against the configured base URL. Request bodies are plain maps that the converter turns into
 * JSON, and a non-2xx reply surfaces as an exception from the suspend call.
 */
package exchange.honeymoney.berizakaz.data.remote

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MatrixApiService {
    /**
     * JvmSuppressWildcards keeps the parameter type as Map<String, Object>, so the converter is
     * not asked for a wildcard value type.
     */
    @POST("_matrix/client/v3/createRoom")
    suspend fun createRoom(@Body body: Map<String, @JvmSuppressWildcards Any?>): CreateRoomResponse

    /**
     * Calls that return Any decode the reply into an untyped value that callers may ignore.
     */
    @POST("_matrix/client/v3/rooms/{roomId}/join")
    suspend fun joinRoom(@Path("roomId") roomId: String): Any

    @POST("_matrix/client/v3/rooms/{roomId}/leave")
    suspend fun leaveRoom(@Path("roomId") roomId: String): Any

    @POST("_matrix/client/v3/rooms/{roomId}/invite")
    suspend fun invite(@Path("roomId") roomId: String, @Body body: Map<String, String>): Any

    @POST("_matrix/client/v3/rooms/{roomId}/kick")
    suspend fun kickUser(@Path("roomId") roomId: String, @Body body: Map<String, String>): Any

    /**
     * Matrix treats a repeated transaction id from the same device as the same request. A retry
     * that reuses txnId therefore does not post the message twice.
     */
    @PUT("_matrix/client/v3/rooms/{roomId}/send/m.room.message/{txnId}")
    suspend fun sendMessage(
        @Path("roomId") roomId: String,
        @Path("txnId") txnId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): SendEventResponse

    @PUT("_matrix/client/v3/rooms/{roomId}/send/{eventType}/{txnId}")
    suspend fun sendTypedEvent(
        @Path("roomId") roomId: String,
        @Path("eventType") eventType: String,
        @Path("txnId") txnId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): SendEventResponse

    @PUT("_matrix/client/v3/rooms/{roomId}/redact/{eventId}/{txnId}")
    suspend fun redactEvent(
        @Path("roomId") roomId: String,
        @Path("eventId") eventId: String,
        @Path("txnId") txnId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): SendEventResponse

    /**
     * Targets the same endpoint and body shape as sendMessage.
     */
    @PUT("_matrix/client/v3/rooms/{roomId}/send/m.room.message/{txnId}")
    suspend fun sendEvent(
        @Path("roomId") roomId: String,
        @Path("txnId") txnId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): SendEventResponse

    @PUT("_matrix/client/v3/rooms/{roomId}/send/m.reaction/{txnId}")
    suspend fun sendReaction(
        @Path("roomId") roomId: String,
        @Path("txnId") txnId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): SendEventResponse

    @POST("_matrix/client/v3/rooms/{roomId}/receipt/m.read/{eventId}")
    suspend fun sendReadReceipt(
        @Path("roomId") roomId: String,
        @Path("eventId") eventId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Any

    @GET("_matrix/client/v3/rooms/{roomId}/state")
    suspend fun getRoomState(@Path("roomId") roomId: String): List<MatrixEvent>

    /**
     * The trailing slash leaves the state key empty, so the call addresses the room's single event
     * of that type. setRoomName, setPinnedEvents and getRoomName use the same form.
     */
    @PUT("_matrix/client/v3/rooms/{roomId}/state/{eventType}/")
    suspend fun setRoomState(
        @Path("roomId") roomId: String,
        @Path("eventType") eventType: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Any

    /**
     * The Content-Type header gives the server the media type, which defaults to
     * application/octet-stream. A null filename drops the query parameter.
     */
    @POST("_matrix/media/v3/upload")
    suspend fun uploadMedia(@Body file: RequestBody, @Query("filename") filename: String? = null, @Header("Content-Type") contentType: String = "application/octet-stream"): MediaUploadResponse

    /**
     * Long poll: with since null the server returns an initial sync; otherwise it returns changes
     * after that token. It waits up to timeout milliseconds, 30000 by default, for new events.
     */
    @GET("_matrix/client/v3/sync")
    suspend fun sync(
        @Query("since") since: String? = null,
        @Query("timeout") timeout: Long = 30000,
        @Query("filter") filter: String? = null,
    ): MatrixSyncResponse

    @GET("_matrix/client/v3/devices")
    suspend fun getDevices(): DevicesResponse

    @DELETE("_matrix/client/v3/devices/{deviceId}")
    suspend fun deleteDevice(@Path("deviceId") deviceId: String): Any

    /**
     * dir "b" pages backwards, 50 events per call by default. Passing a pagination token as from
     * continues from that point.
     */
    @GET("_matrix/client/v3/rooms/{roomId}/messages")
    suspend fun getMessages(
        @Path("roomId") roomId: String,
        @Query("dir") dir: String = "b",
        @Query("limit") limit: Int = 50,
        @Query("from") from: String? = null,
    ): MessagesResponse

    @PUT("_matrix/client/v3/rooms/{roomId}/state/m.room.name/")
    suspend fun setRoomName(
        @Path("roomId") roomId: String,
        @Body body: Map<String, String>,
    ): Any

    @GET("_matrix/client/v3/rooms/{roomId}/members")
    suspend fun getRoomMembers(@Path("roomId") roomId: String): MembersResponse

    /**
     * Pinned events в state event `m.room.pinned_events` с пустым state_key.
     */
    @PUT("_matrix/client/v3/rooms/{roomId}/state/m.room.pinned_events/")
    suspend fun setPinnedEvents(
        @Path("roomId") roomId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Any

    /** Typing indicator. */
    @PUT("_matrix/client/v3/rooms/{roomId}/typing/{userId}")
    suspend fun setTyping(
        @Path("roomId") roomId: String,
        @Path("userId") userId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Any

    @GET("_matrix/client/v3/joined_rooms")
    suspend fun getJoinedRooms(): JoinedRoomsResponse

    @GET("_matrix/client/v3/rooms/{roomId}/state/m.room.name/")
    suspend fun getRoomName(
        @Path("roomId") roomId: String,
    ): RoomNameResponse

}

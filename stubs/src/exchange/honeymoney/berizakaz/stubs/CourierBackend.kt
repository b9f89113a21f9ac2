// Stand-in for the courier REST backend (the app's CourierApiService): sign-in with the users of the
// data file, courier sessions and presence, the Matrix credentials it issues (through the homeserver
// stand-in), users and admin actions, finance, locations, proxy configs, LiveKit, calls, scheduled
// messages, chat media, channels, polls, invite links, stories and the app version, all in memory;
// call recordings are listed from the data file, their files read from beside it and served under
// uploads/. Errors answer {"error": ...}, the name the app reads (sign-in's in Russian, as the app
// shows them); every endpoint except auth/signin and app/version needs the courier token as
// "Authorization: Bearer <token>" (401 otherwise).
package exchange.honeymoney.berizakaz.stubs

import java.io.File
import java.net.URLConnection
import java.util.UUID
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock

internal class CourierBackend(private val server: StandInServer, data: Map<String, Any?>, files: File) {

    class User(
        val id: String,
        var login: String,
        var password: String,
        var name: String,
        var role: String,
        var phone: String?,
        var email: String?,
        var bio: String?,
        var verificationStatus: String?,
        val createdAt: String,
    ) {
        var avatarUrl: String? = null
        var isBlocked = false
        var lastActivity = 0L
    }

    private class Session(val userId: String) {
        var fcmToken: String? = null
    }

    private class Upload(val bytes: ByteArray, val contentType: String)

    private class Channel(val id: String, val name: String, val description: String, val creatorId: String, val createdAt: String) {
        val subscribers = linkedSetOf<String>()
        val posts = mutableListOf<Map<String, Any?>>()
    }

    private class Poll(
        val id: String,
        val chatId: String,
        val question: String,
        val options: List<String>,
        val isAnonymous: Boolean,
        val isMultipleChoice: Boolean,
        val creatorId: String,
        val createdAt: String,
    ) {
        val votes = LinkedHashMap<String, MutableList<Int>>()   // user → chosen option indexes
        var isClosed = false
    }

    private class Story(
        val id: String,
        val userId: String,
        val mediaUrl: String,
        val mediaType: String,
        val text: String?,
        val timestamp: Long,
    ) {
        val expiresAt = timestamp + 24 * 60 * 60 * 1000L
        val viewers = linkedSetOf<String>()
    }

    private val users = LinkedHashMap<String, User>()
    private val sessions = HashMap<String, Session>()
    private var appVersion: Map<String, Any?> = data.obj("appVersion") ?: emptyMap()
    private val liveKitUrl: String = data.string("livekitUrl") ?: "ws://127.0.0.1:7880"
    private val uploads = HashMap<String, Upload>()                        // "avatars/x.jpg" → file
    private val locations = LinkedHashMap<String, Map<String, Any?>>()      // courier id → last position
    private val liveKitRooms = LinkedHashMap<String, MutableSet<String>>()  // room → participants
    private val recordings = mutableListOf<Map<String, Any?>>()
    private val proxyConfigs = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val financeRequests = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val transactions = mutableListOf<Map<String, Any?>>()
    private val calls = mutableListOf<Map<String, Any?>>()
    private val scheduledMessages = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val scheduledSends = HashMap<String, ScheduledFuture<*>>()
    private val channels = LinkedHashMap<String, Channel>()
    private val polls = LinkedHashMap<String, Poll>()
    private val inviteLinks = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val stories = LinkedHashMap<String, Story>()

    init {
        val started = server.iso(server.now())
        (data["users"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().forEach { item ->
            @Suppress("UNCHECKED_CAST")
            val entry = item as Map<String, Any?>
            val user = User(
                id = entry.string("id") ?: UUID.randomUUID().toString(),
                login = entry.string("login") ?: throw IllegalArgumentException("user without login: $entry"),
                password = entry.string("password") ?: "",
                name = entry.string("name") ?: entry.string("login")!!,
                role = entry.string("role") ?: "courier",
                phone = entry.string("phone"),
                email = entry.string("email"),
                bio = entry.string("bio"),
                verificationStatus = entry.string("verificationStatus"),
                createdAt = entry.string("createdAt") ?: started,
            )
            users[user.id] = user
        }
        // Each recording's "url" is the path of a file beside the data file, e.g. /uploads/recordings/a.wav
        (data["recordings"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().forEach { item ->
            @Suppress("UNCHECKED_CAST")
            val entry = item as Map<String, Any?>
            val path = entry.string("url")?.removePrefix("/") ?: throw IllegalArgumentException("recording without url: $entry")
            uploads[path.removePrefix("uploads/")] =
                Upload(File(files, path).readBytes(), URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream")
            recordings += entry
        }
    }

    private val routes: List<Route<User>> = listOf(
        Route("POST", "auth/signout") { call, _, _ -> sessions.remove(call.bearer); ok() },
        Route("GET", "auth/matrix-token") { call, me, _ -> server.homeserver.issueToken(matrixId(me), call.query["device_id"]) },
        Route("POST", "auth/matrix-join") { call, me, _ -> matrixJoin(call.json(), me) },
        Route("GET", "auth/me") { _, me, _ -> mapOf("user" to userDto(me)) },
        Route("POST", "auth/create-user") { call, me, _ -> createUser(call.json(), me) },
        Route("DELETE", "auth/users/*") { _, me, (id) -> deleteUser(id, me) },
        // users
        Route("PUT", "users/me/profile") { call, me, _ -> updateProfile(call.json(), me) },
        Route("POST", "users/me/avatar") { call, me, _ -> uploadAvatar(call, me) },
        Route("POST", "users/me/fcm-token") { call, _, _ -> saveFcmToken(call) },
        Route("DELETE", "users/me/fcm-token") { call, _, _ -> sessions[call.bearer]?.fcmToken = null; ok() },
        Route("POST", "users/push-notify") { call, _, _ -> call.json(); ok() },
        Route("GET", "users") { _, _, _ -> users.values.map { userDto(it) } },
        Route("GET", "users/*") { _, _, (id) -> userDto(user(id)) },
        Route("PUT", "users/*") { call, me, (id) -> updateUser(call.json(), me, id) },
        Route("POST", "users/*/wipe") { _, me, (id) -> wipeUser(me, id) },
        Route("POST", "users/*/block") { call, me, (id) -> blockUser(call.json(), me, id) },
        // LiveKit and calls
        Route("POST", "livekit/token") { call, me, _ -> liveKitToken(call.json(), me) },
        Route("GET", "livekit/rooms") { _, _, _ ->
            mapOf("rooms" to liveKitRooms.map { (name, people) -> mapOf("name" to name, "numParticipants" to people.size) })
        },
        Route("GET", "livekit/recordings") { call, _, _ ->
            mapOf("recordings" to recordings.map { it + ("url" to call.baseUrl + it["url"]) })
        },
        Route("POST", "calls") { call, me, _ -> startCall(call.json(), me) },
        // proxy configs
        Route("GET", "proxy/configs") { _, me, _ -> proxyList(me) },
        Route("POST", "proxy/configs") { call, me, _ -> createProxy(call.json(), me) },
        Route("PUT", "proxy/configs/*") { call, _, (id) -> updateProxy(call.json(), id) },
        Route("DELETE", "proxy/configs/*") { _, _, (id) -> proxyConfigs.remove(id) ?: throw notFound("proxy config"); ok() },
        // finance
        Route("GET", "finance/summary") { _, me, _ -> financeSummary(me) },
        Route("GET", "finance/balance") { _, me, _ -> balance(me) },
        Route("GET", "finance/requests") { _, me, _ -> financeRequests.values.filter { it["userId"] == me.id }.map { requestDto(it) } },
        Route("GET", "finance/requests/all") { call, me, _ -> allRequests(call.query["status"], me) },
        Route("POST", "finance/requests") { call, me, _ -> createRequest(call, me) },
        Route("PUT", "finance/requests/*/review") { call, me, (id) -> reviewRequest(call.json(), me, id) },
        Route("PUT", "finance/requests/*/confirm") { _, me, (id) -> moveRequest(me, id, "confirmed", STAFF_CONFIRM, listOf("pending")) },
        Route("PUT", "finance/requests/*/approve") { _, me, (id) -> moveRequest(me, id, "approved", STAFF_APPROVE, listOf("confirmed")) },
        Route("PUT", "finance/requests/*/reject") { _, me, (id) ->
            moveRequest(me, id, "rejected", STAFF_CONFIRM + STAFF_APPROVE, listOf("pending", "confirmed"))
        },
        Route("GET", "finance/transactions") { _, me, _ -> transactions.filter { it["userId"] == me.id } },
        Route("POST", "finance/transactions") { call, me, _ -> createTransaction(call.json(), me) },
        // locations
        Route("GET", "locations") { _, me, _ -> locationList(me) },
        Route("POST", "locations/*") { call, me, (courierId) -> updateLocation(call.json(), me, courierId) },
        // scheduled messages and chat media
        Route("GET", "scheduled-messages") { _, me, _ ->
            scheduledMessages.values.filter { it["userId"] == me.id && it["status"] == "scheduled" }
        },
        Route("POST", "scheduled-messages") { call, me, _ -> scheduleMessage(call.json(), me) },
        Route("DELETE", "scheduled-messages/*") { _, me, (id) -> cancelScheduled(me, id) },
        Route("GET", "chats/*/media") { call, me, (chatId) -> chatMedia(call, me, chatId) },
        // channels
        Route("GET", "channels") { _, me, _ -> channels.values.map { channelDto(it, me) } },
        Route("POST", "channels") { call, me, _ -> createChannel(call.json(), me) },
        Route("POST", "channels/*/subscribe") { _, me, (id) -> subscribe(channel(id), me) },
        Route("GET", "channels/*/posts") { _, _, (id) -> channel(id).posts },
        Route("POST", "channels/*/post") { call, me, (id) -> postToChannel(call.json(), me, channel(id)) },
        // polls
        Route("GET", "polls/chat/*") { _, me, (chatId) -> polls.values.filter { it.chatId == chatId }.map { pollDto(it, me) } },
        Route("POST", "polls") { call, me, _ -> createPoll(call.json(), me) },
        Route("POST", "polls/*/vote") { call, me, (id) -> vote(call.json(), me, poll(id)) },
        Route("POST", "polls/*/close") { _, me, (id) -> closePoll(me, poll(id)) },
        // invite links
        Route("GET", "invite-links/chat/*") { _, _, (chatId) -> inviteLinks.values.filter { it["chatId"] == chatId } },
        Route("POST", "invite-links") { call, me, _ -> createInviteLink(call.json(), me) },
        Route("POST", "invite-links/join/*") { _, me, (code) -> joinByInviteLink(me, code) },
        Route("DELETE", "invite-links/*") { _, me, (id) -> deleteInviteLink(me, id) },
        // stories
        Route("GET", "stories") { _, me, _ ->
            stories.values.filter { it.expiresAt > server.now() }.sortedBy { it.timestamp }.mapNotNull { storyDto(it, me) }
        },
        Route("POST", "stories") { call, me, _ -> createStory(call, me) },
        Route("POST", "stories/*/view") { _, me, (id) -> story(id).viewers += me.id; ok() },
        Route("DELETE", "stories/*") { _, me, (id) -> deleteStory(me, id) },
    )

    fun handle(call: Call): Any? {
        if (call.method == "POST" && call.segments == listOf("auth", "signin")) return signIn(call.json())
        if (call.method == "GET" && call.segments == listOf("app", "version")) return appVersion
        for (route in routes) {
            val captures = route.match(call, call.segments) ?: continue
            return route.action(call, authenticate(call), captures)
        }
        throw error(404, "not found")
    }

    /** Uploaded files (avatars, receipts, stories) are served without auth at the relative URL handed out. */
    fun serveUpload(call: Call): Any? {
        val file = uploads[call.segments.drop(1).joinToString("/")]
        if (call.method != "GET" || file == null) throw error(404, "not found")
        return RawReply(file.contentType, file.bytes)
    }

    fun setAppVersion(versionCode: Int, versionName: String, url: String, required: Boolean, changelog: String?) {
        appVersion = mapOf(
            "versionCode" to versionCode,
            "versionName" to versionName,
            "url" to url,
            "required" to required,
            "changelog" to changelog,
        )
    }

    // ── Sessions and presence ───────────────────────────────────────────────────────────────

    private fun signIn(body: Map<String, Any?>): Any? {
        val identifier = body.string("identifier")?.trim().orEmpty()
        val password = body.string("password").orEmpty()
        val user = users.values.firstOrNull {
            it.login.equals(identifier, ignoreCase = true) || it.phone == identifier ||
                (it.email != null && it.email.equals(identifier, ignoreCase = true))
        }?.takeIf { identifier.isNotEmpty() } ?: throw error(404, "Пользователь не найден")
        if (password.isEmpty() || password != user.password) throw error(401, "Неверный пароль")
        if (user.isBlocked) throw error(403, "Аккаунт заблокирован")
        val token = server.randomString(48)
        sessions[token] = Session(user.id)
        user.lastActivity = server.now()
        return mapOf("token" to token, "user" to userDto(user))
    }

    private fun authenticate(call: Call): User {
        val session = call.bearer?.let { sessions[it] } ?: throw error(401, "unauthorized")
        val user = users[session.userId] ?: throw error(401, "unauthorized")
        user.lastActivity = server.now()
        return user
    }

    /** Any request with a valid Matrix token counts as activity of its courier user too. */
    fun touch(matrixUserId: String) {
        userByMatrixId(matrixUserId)?.lastActivity = server.now()
    }

    /** Online: a valid session (courier or Matrix) that made a request within the last 60 s. */
    private fun isOnline(user: User): Boolean =
        server.now() - user.lastActivity < ONLINE_WINDOW_MS &&
            (sessions.values.any { it.userId == user.id } || server.homeserver.hasDevices(matrixId(user)))

    private fun endSessions(user: User) {
        sessions.values.removeIf { it.userId == user.id }
        server.homeserver.removeDevices(matrixId(user))
    }

    private fun saveFcmToken(call: Call): Any? {
        val token = call.json().string("token") ?: throw error(400, "token is required")
        sessions[call.bearer]?.fcmToken = token
        return ok()
    }

    // ── Users ───────────────────────────────────────────────────────────────────────────────

    fun matrixId(user: User) = "@" + user.login.lowercase() + ":" + server.serverName

    private fun userByMatrixId(matrixUserId: String) = users.values.firstOrNull { matrixId(it) == matrixUserId }

    /** The Matrix display name of a known user, null for users that do not exist. */
    fun displayName(matrixUserId: String): String? = userByMatrixId(matrixUserId)?.name

    private fun user(id: String) = users[id] ?: throw notFound("user")

    private fun userDto(user: User): Map<String, Any?> = mapOf(
        "id" to user.id,
        "name" to user.name,
        "login" to user.login,
        "email" to user.email,
        "role" to user.role,
        "phone" to user.phone,
        "bio" to user.bio,
        "avatarUrl" to user.avatarUrl,
        "isOnline" to isOnline(user),
        "isBlocked" to user.isBlocked,
        "verificationStatus" to user.verificationStatus,
        "lastSeenAt" to user.lastActivity.takeIf { it > 0 }?.let { server.iso(it) },
        "createdAt" to user.createdAt,
    )

    private fun updateProfile(body: Map<String, Any?>, me: User): Any? {
        body.string("name")?.takeIf { it.isNotBlank() }?.let { me.name = it }
        body.string("bio")?.let { me.bio = it }
        return userDto(me)
    }

    private fun updateUser(body: Map<String, Any?>, me: User, id: String): Any? {
        val user = user(id)
        if (user.id != me.id && me.role !in ADMINS) throw error(403, "forbidden")
        body.string("name")?.takeIf { it.isNotBlank() }?.let { user.name = it }
        body.string("phone")?.let { user.phone = it }
        return userDto(user)
    }

    private fun uploadAvatar(call: Call, me: User): Any? {
        val part = call.parts().firstOrNull { it.name == "avatar" } ?: throw error(400, "avatar file is required")
        me.avatarUrl = store("avatars", part)
        return userDto(me)
    }

    /** Keeps the file and returns the relative URL it is served at, e.g. /uploads/avatars/Ab12.jpg */
    private fun store(folder: String, part: Part): String {
        val extension = part.fileName?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() && it.length <= 5 }
        val name = server.randomString(16) + (extension?.let { ".$it" } ?: "")
        uploads["$folder/$name"] = Upload(part.bytes, part.contentType ?: "application/octet-stream")
        return "/uploads/$folder/$name"
    }

    private fun createUser(body: Map<String, Any?>, me: User): Any? {
        if (me.role !in ADMINS) throw error(403, "forbidden")
        val login = body.string("login")?.trim()?.takeIf { it.isNotEmpty() } ?: throw error(400, "login is required")
        val password = body.string("password")?.takeIf { it.isNotEmpty() } ?: throw error(400, "password is required")
        if (users.values.any { it.login.equals(login, ignoreCase = true) }) throw error(409, "login already taken")
        val role = body.string("role") ?: "courier"
        if (role !in ROLES) throw error(400, "unknown role $role")
        val user = User(
            id = UUID.randomUUID().toString(),
            login = login,
            password = password,
            name = body.string("name")?.takeIf { it.isNotBlank() } ?: login,
            role = role,
            phone = body.string("phone"),
            email = body.string("email"),
            bio = null,
            verificationStatus = null,
            createdAt = server.iso(server.now()),
        )
        users[user.id] = user
        return mapOf("success" to true, "user" to userDto(user))
    }

    private fun deleteUser(id: String, me: User): Any? {
        if (me.role !in ADMINS) throw error(403, "forbidden")
        val user = user(id)
        endSessions(user)
        users.remove(id)
        locations.remove(id)
        return ok()
    }

    /** Remote wipe: every session and Matrix device of the user is ended. */
    private fun wipeUser(me: User, id: String): Any? {
        if (me.role !in ADMINS) throw error(403, "forbidden")
        endSessions(user(id))
        return ok()
    }

    /** Sets "blocked"/"isBlocked" from the body, or toggles when neither is given; blocking ends the sessions. */
    private fun blockUser(body: Map<String, Any?>, me: User, id: String): Any? {
        if (me.role !in ADMINS) throw error(403, "forbidden")
        val user = user(id)
        user.isBlocked = (body["blocked"] ?: body["isBlocked"]) as? Boolean ?: !user.isBlocked
        if (user.isBlocked) endSessions(user)
        return mapOf("success" to true, "isBlocked" to user.isBlocked)
    }

    /** The backend joins a Matrix user (e.g. a new group member) to a room the caller is in. */
    private fun matrixJoin(body: Map<String, Any?>, me: User): Any? {
        val roomId = body.string("roomId") ?: throw error(400, "roomId is required")
        val userId = body.string("userId") ?: throw error(400, "userId is required")
        if (!server.homeserver.isJoined(roomId, matrixId(me))) throw error(403, "you are not in this room")
        server.homeserver.forceJoin(roomId, userId)
        return mapOf("success" to true, "roomId" to roomId, "userId" to userId)
    }

    // ── LiveKit and calls ───────────────────────────────────────────────────────────────────

    private fun liveKitToken(body: Map<String, Any?>, me: User): Any? {
        val roomName = body.string("roomName")?.takeIf { it.isNotBlank() } ?: throw error(400, "roomName is required")
        liveKitRooms.getOrPut(roomName) { linkedSetOf() } += me.id
        // The token is a random 64-character string with no signature or grants. A LiveKit server
        // admits only a JWT signed with its API key and secret, so a client that is handed this
        // token together with a real LiveKit URL will not get into the room.
        return mapOf("token" to server.randomString(64), "livekitUrl" to liveKitUrl)
    }

    private fun startCall(body: Map<String, Any?>, me: User): Any? {
        val record = body + mapOf("id" to UUID.randomUUID().toString(), "callerId" to me.id, "createdAt" to server.iso(server.now()))
        calls += record
        return record
    }

    // ── Proxy configs ───────────────────────────────────────────────────────────────────────

    /** An admin sees every config, others the ones assigned to them. */
    private fun proxyList(me: User): Any? {
        val visible = proxyConfigs.values.filter { config ->
            me.role == "admin" || (config["assignedTo"] as? List<*>)?.contains(me.id) == true || config["assignedTo"] == me.id
        }
        return mapOf("configs" to visible.map { proxyDto(it) })
    }

    private fun createProxy(body: Map<String, Any?>, me: User): Any? {
        val config = LinkedHashMap(body)
        config["id"] = UUID.randomUUID().toString()
        config["createdBy"] = me.id
        if (config["isActive"] !is Boolean) config["isActive"] = true
        proxyConfigs[config["id"] as String] = config
        return proxyDto(config)
    }

    private fun updateProxy(body: Map<String, Any?>, id: String): Any? {
        val config = proxyConfigs[id] ?: throw notFound("proxy config")
        config.putAll(body - "id" - "createdBy")
        return proxyDto(config)
    }

    /** As stored, except that a list of assignees is joined with "," and a WireGuard map is sent as JSON text. */
    private fun proxyDto(config: Map<String, Any?>): Map<String, Any?> = config.mapValues { (key, value) ->
        when {
            key == "assignedTo" && value is List<*> -> value.joinToString(",")
            key == "wgConfig" && value is Map<*, *> -> String(server.toJson(value), Charsets.UTF_8)
            key == "port" && value is String -> value.toIntOrNull() ?: 0
            else -> value
        }
    }

    // ── Finance ─────────────────────────────────────────────────────────────────────────────

    private fun requestDto(request: Map<String, Any?>): Map<String, Any?> =
        request + ("user" to users[request["userId"]]?.let { userDto(it) })

    private fun allRequests(status: String?, me: User): Any? {
        if (me.role !in STAFF_CONFIRM + STAFF_APPROVE) throw error(403, "forbidden")
        return financeRequests.values.filter { status == null || it["status"] == status }.map { requestDto(it) }
    }

    /** Multipart (receipt, type, amount, description) or JSON (type, amount, description). */
    private fun createRequest(call: Call, me: User): Any? {
        val fields: Map<String, Any?>
        var receiptUrl: String? = null
        if (call.isMultipart) {
            val parts = call.parts()
            fields = parts.filter { it.fileName == null }.associate { it.name to it.text }
            parts.firstOrNull { it.name == "receipt" }?.let { receiptUrl = store("receipts", it) }
        } else {
            fields = call.json()
        }
        val type = fields.string("type")?.takeIf { it.isNotBlank() } ?: throw error(400, "type is required")
        val amount = fields.number("amount")?.takeIf { it > 0 } ?: throw error(400, "amount must be a positive number")
        val request = linkedMapOf<String, Any?>(
            "id" to UUID.randomUUID().toString(),
            "userId" to me.id,
            "type" to type,
            "amount" to amount,
            "description" to fields.string("description")?.takeIf { it.isNotEmpty() },
            "receiptUrl" to receiptUrl,
            "status" to "pending",
            "createdAt" to server.iso(server.now()),
        )
        financeRequests[request["id"] as String] = request
        return requestDto(request)
    }

    private fun reviewRequest(body: Map<String, Any?>, me: User, id: String): Any? {
        if (me.role !in STAFF_CONFIRM + STAFF_APPROVE) throw error(403, "forbidden")
        val request = financeRequests[id] ?: throw notFound("request")
        request["reviewedBy"] = me.id
        request["reviewComment"] = body.string("comment") ?: body.string("reviewComment")
        request["reviewedAt"] = server.iso(server.now())
        body.string("status")?.let { status ->
            if (status !in listOf("pending", "confirmed", "approved", "rejected")) throw error(400, "unknown status $status")
            request["status"] = status
        }
        return requestDto(request)
    }

    /** pending → confirmed (admin, dispatcher) → approved (admin, accountant); rejected from either, by any of them. */
    private fun moveRequest(me: User, id: String, status: String, roles: List<String>, from: List<String>): Any? {
        if (me.role !in roles) throw error(403, "forbidden")
        val request = financeRequests[id] ?: throw notFound("request")
        if (request["status"] !in from) throw error(409, "request is ${request["status"]}")
        val now = server.iso(server.now())
        request["status"] = status
        if (status == "confirmed") {
            request["confirmedBy"] = me.id
            request["confirmedAt"] = now
        } else {
            request["reviewedBy"] = me.id
            request["reviewedAt"] = now
        }
        if (status == "approved") {
            transactions += transaction(request["userId"] as String, request["type"] as String, request["amount"] as Double,
                request["description"] as String?, null, me.id)
        }
        return requestDto(request)
    }

    private fun createTransaction(body: Map<String, Any?>, me: User): Any? {
        if (me.role !in STAFF_APPROVE) throw error(403, "forbidden")
        val userId = body.string("userId") ?: me.id
        user(userId)
        val type = body.string("type")?.takeIf { it.isNotBlank() } ?: throw error(400, "type is required")
        val amount = body.number("amount")?.takeIf { it > 0 } ?: throw error(400, "amount must be a positive number")
        val record = transaction(userId, type, amount, body.string("description"), body.string("orderId"), me.id)
        transactions += record
        return record
    }

    private fun transaction(userId: String, type: String, amount: Double, description: String?, orderId: String?, createdBy: String) =
        mapOf(
            "id" to UUID.randomUUID().toString(),
            "userId" to userId,
            "type" to type,
            "amount" to amount,
            "description" to description,
            "orderId" to orderId,
            "status" to "completed",
            "createdBy" to createdBy,
            "createdAt" to server.iso(server.now()),
        )

    /** Income adds to the balance, expenses and withdrawals take from it; open withdrawal requests are held back. */
    private fun balance(me: User): Any? {
        val balance = transactions.filter { it["userId"] == me.id && it["status"] == "completed" }.sumOf { signed(it) }
        val pending = financeRequests.values
            .filter { it["userId"] == me.id && it["type"] == "withdrawal" && it["status"] in listOf("pending", "confirmed") }
            .sumOf { it["amount"] as Double }
        return mapOf("balance" to balance, "pendingWithdrawals" to pending, "available" to balance - pending)
    }

    private fun signed(transaction: Map<String, Any?>): Double {
        val amount = transaction["amount"] as Double
        return if (transaction["type"] == "income") amount else -amount
    }

    private fun financeSummary(me: User): Any? {
        if (me.role !in STAFF_APPROVE) throw error(403, "forbidden")
        fun total(type: String) = transactions.filter { it["type"] == type && it["status"] == "completed" }.sumOf { it["amount"] as Double }
        return mapOf(
            "totalIncome" to total("income"),
            "totalExpenses" to total("expense"),
            "totalWithdrawals" to total("withdrawal"),
            "pendingRequests" to financeRequests.values.count { it["status"] == "pending" },
        )
    }

    // ── Locations ───────────────────────────────────────────────────────────────────────────

    private fun updateLocation(body: Map<String, Any?>, me: User, courierId: String): Any? {
        if (courierId != me.id) throw error(403, "a courier can only report his own position")
        val latitude = body.number("latitude") ?: throw error(400, "latitude is required")
        val longitude = body.number("longitude") ?: throw error(400, "longitude is required")
        locations[me.id] = mapOf(
            "latitude" to latitude,
            "longitude" to longitude,
            "speed" to (body.number("speed") ?: 0.0),
            "heading" to (body.number("heading") ?: 0.0),
            "timestamp" to server.iso(server.now()),
        )
        return ok()
    }

    /** The latest position of every courier, for the roles that have the map. */
    private fun locationList(me: User): Any? {
        if (me.role !in MAP_ROLES) throw error(403, "forbidden")
        return locations.mapNotNull { (courierId, position) ->
            val user = users[courierId] ?: return@mapNotNull null
            mapOf("courierId" to courierId, "role" to user.role, "employeeName" to user.name) + position
        }
    }

    // ── Scheduled messages and chat media ───────────────────────────────────────────────────

    /** Stores the message and sends it into the Matrix room, as its author, when it is due. */
    private fun scheduleMessage(body: Map<String, Any?>, me: User): Any? {
        val chatId = body.string("chatId") ?: throw error(400, "chatId is required")
        val text = body.string("text")?.takeIf { it.isNotBlank() } ?: throw error(400, "text is required")
        val at = body.number("scheduledAt")?.toLong() ?: throw error(400, "scheduledAt is required")
        if (!server.homeserver.isJoined(chatId, matrixId(me))) throw error(403, "you are not in this chat")
        val id = UUID.randomUUID().toString()
        val message = linkedMapOf<String, Any?>(
            "id" to id, "chatId" to chatId, "text" to text, "scheduledAt" to at,
            "userId" to me.id, "status" to "scheduled", "createdAt" to server.iso(server.now()),
        )
        scheduledMessages[id] = message
        val matrixUserId = matrixId(me)
        scheduledSends[id] = server.scheduler.schedule(Runnable {
            server.lock.withLock {
                if (message["status"] == "scheduled") {
                    val eventId = server.homeserver.sendText(matrixUserId, chatId, text)
                    message["status"] = if (eventId != null) "sent" else "failed"
                    message["eventId"] = eventId
                }
                scheduledSends.remove(id)
            }
        }, (at - server.now()).coerceAtLeast(0L), TimeUnit.MILLISECONDS)
        return message
    }

    private fun cancelScheduled(me: User, id: String): Any? {
        val message = scheduledMessages[id]?.takeIf { it["userId"] == me.id } ?: throw notFound("scheduled message")
        if (message["status"] != "scheduled") throw error(409, "message is ${message["status"]}")
        message["status"] = "cancelled"
        scheduledSends.remove(id)?.cancel(false)
        return mapOf("success" to true, "id" to id)
    }

    /** Photos, videos and files sent to the room, and links written in it, newest first. */
    private fun chatMedia(call: Call, me: User, chatId: String): Any? {
        if (!server.homeserver.isJoined(chatId, matrixId(me))) throw error(403, "you are not in this chat")
        val linkPattern = Regex("https?://\\S+")
        return server.homeserver.roomMessages(chatId).reversed().mapNotNull { (eventId, ts, content) ->
            val msgtype = content.string("msgtype")
            val body = content.string("body") ?: ""
            val mxc = content.string("url")
            val info = content.obj("info")
            if (mxc != null && mxc.startsWith("mxc://")) {
                mapOf(
                    "id" to eventId,
                    "url" to call.baseUrl + "/_matrix/client/v1/media/download/" + mxc.removePrefix("mxc://"),
                    "type" to when (msgtype) {
                        "m.image" -> "photo"
                        "m.video" -> "video"
                        else -> "file"
                    },
                    "name" to body,
                    "size" to info?.number("size"),
                    "timestamp" to ts,
                    "mimeType" to info?.string("mimetype"),
                )
            } else {
                linkPattern.find(body)?.let { link ->
                    mapOf("id" to eventId, "url" to link.value, "type" to "link", "name" to link.value, "timestamp" to ts)
                }
            }
        }
    }

    // ── Channels ────────────────────────────────────────────────────────────────────────────

    private fun channel(id: String) = channels[id] ?: throw notFound("channel")

    private fun channelDto(channel: Channel, me: User): Map<String, Any?> = mapOf(
        "id" to channel.id,
        "name" to channel.name,
        "description" to channel.description,
        "subscriberCount" to channel.subscribers.size,
        "lastPost" to (channel.posts.lastOrNull()?.get("text") ?: ""),
        "creatorId" to channel.creatorId,
        "isSubscribed" to (me.id in channel.subscribers),
        "createdAt" to channel.createdAt,
    )

    private fun createChannel(body: Map<String, Any?>, me: User): Any? {
        val name = body.string("name")?.takeIf { it.isNotBlank() } ?: throw error(400, "name is required")
        val channel = Channel(UUID.randomUUID().toString(), name, body.string("description") ?: "", me.id, server.iso(server.now()))
        channel.subscribers += me.id
        channels[channel.id] = channel
        return channelDto(channel, me)
    }

    /** Subscribing again unsubscribes. */
    private fun subscribe(channel: Channel, me: User): Any? {
        if (!channel.subscribers.remove(me.id)) channel.subscribers += me.id
        return channelDto(channel, me)
    }

    private fun postToChannel(body: Map<String, Any?>, me: User, channel: Channel): Any? {
        if (me.id != channel.creatorId && me.role != "admin") throw error(403, "only the channel owner can post")
        val text = body.string("text")?.takeIf { it.isNotBlank() } ?: throw error(400, "text is required")
        val post = mapOf(
            "id" to UUID.randomUUID().toString(),
            "text" to text,
            "authorId" to me.id,
            "authorName" to me.name,
            "timestamp" to server.now(),
        )
        channel.posts += post
        return post
    }

    // ── Polls ───────────────────────────────────────────────────────────────────────────────

    private fun poll(id: String) = polls[id] ?: throw notFound("poll")

    private fun pollDto(poll: Poll, me: User): Map<String, Any?> = buildMap {
        put("id", poll.id)
        put("chatId", poll.chatId)
        put("question", poll.question)
        put("options", poll.options)
        put("isAnonymous", poll.isAnonymous)
        put("isMultipleChoice", poll.isMultipleChoice)
        put("isClosed", poll.isClosed)
        put("creatorId", poll.creatorId)
        put("createdAt", poll.createdAt)
        put("votes", poll.options.indices.map { index -> poll.votes.values.count { index in it } })
        put("totalVoters", poll.votes.size)
        put("myVotes", poll.votes[me.id].orEmpty())
        if (!poll.isAnonymous) {
            put("voters", poll.options.indices.map { index -> poll.votes.filterValues { index in it }.keys.toList() })
        }
    }

    private fun createPoll(body: Map<String, Any?>, me: User): Any? {
        val chatId = body.string("chatId") ?: throw error(400, "chatId is required")
        val question = body.string("question")?.takeIf { it.isNotBlank() } ?: throw error(400, "question is required")
        val options = (body["options"] as? List<*>).orEmpty().filterIsInstance<String>().filter { it.isNotBlank() }
        if (options.size < 2) throw error(400, "a poll needs at least two options")
        val poll = Poll(
            UUID.randomUUID().toString(), chatId, question, options,
            body["isAnonymous"] == true, body["isMultipleChoice"] == true, me.id, server.iso(server.now()),
        )
        polls[poll.id] = poll
        return pollDto(poll, me)
    }

    /** A single-choice poll replaces the vote; a multiple-choice one toggles the option. */
    private fun vote(body: Map<String, Any?>, me: User, poll: Poll): Any? {
        if (poll.isClosed) throw error(409, "poll is closed")
        val index = body.number("optionIndex")?.toInt()?.takeIf { it in poll.options.indices } ?: throw error(400, "invalid optionIndex")
        val mine = poll.votes.getOrPut(me.id) { mutableListOf() }
        when {
            !poll.isMultipleChoice -> { mine.clear(); mine += index }
            index in mine -> mine.remove(index)
            else -> mine += index
        }
        if (mine.isEmpty()) poll.votes.remove(me.id)
        return pollDto(poll, me)
    }

    private fun closePoll(me: User, poll: Poll): Any? {
        if (me.id != poll.creatorId && me.role != "admin") throw error(403, "only the author can close the poll")
        poll.isClosed = true
        return pollDto(poll, me)
    }

    // ── Invite links ────────────────────────────────────────────────────────────────────────

    private fun createInviteLink(body: Map<String, Any?>, me: User): Any? {
        val chatId = body.string("chatId") ?: throw error(400, "chatId is required")
        if (!server.homeserver.isJoined(chatId, matrixId(me))) throw error(403, "you are not in this chat")
        val link = linkedMapOf<String, Any?>(
            "id" to UUID.randomUUID().toString(),
            "code" to server.randomString(10),
            "chatId" to chatId,
            "createdBy" to me.id,
            "createdAt" to server.iso(server.now()),
            "uses" to 0,
        )
        inviteLinks[link["id"] as String] = link
        return link
    }

    private fun joinByInviteLink(me: User, code: String): Any? {
        val link = inviteLinks.values.firstOrNull { it["code"] == code } ?: throw notFound("invite link")
        val chatId = link["chatId"] as String
        server.homeserver.forceJoin(chatId, matrixId(me))
        link["uses"] = (link["uses"] as Int) + 1
        return mapOf("success" to true, "chatId" to chatId, "roomId" to chatId)
    }

    private fun deleteInviteLink(me: User, id: String): Any? {
        val link = inviteLinks[id] ?: throw notFound("invite link")
        if (link["createdBy"] != me.id && me.role != "admin") throw error(403, "forbidden")
        inviteLinks.remove(id)
        return mapOf("success" to true, "id" to id)
    }

    // ── Stories ─────────────────────────────────────────────────────────────────────────────

    private fun story(id: String) = stories[id] ?: throw notFound("story")

    private fun storyDto(story: Story, me: User): Map<String, Any?>? {
        val author = users[story.userId] ?: return null
        return mapOf(
            "id" to story.id,
            "userId" to story.userId,
            "userName" to author.name,
            "mediaUrl" to story.mediaUrl,
            "mediaType" to story.mediaType,
            "text" to story.text,
            "timestamp" to story.timestamp,
            "expiresAt" to story.expiresAt,
            "isSeen" to (me.id in story.viewers),
            "isMine" to (story.userId == me.id),
            "viewCount" to story.viewers.size,
        )
    }

    private fun createStory(call: Call, me: User): Any? {
        val parts = call.parts()
        val file = parts.firstOrNull { it.name == "file" } ?: throw error(400, "file is required")
        val text = parts.firstOrNull { it.name == "text" }?.text?.takeIf { it.isNotBlank() }
        val type = file.contentType ?: "application/octet-stream"
        val story = Story(UUID.randomUUID().toString(), me.id, store("stories", file), type.substringBefore('/'), text, server.now())
        stories[story.id] = story
        return storyDto(story, me)
    }

    private fun deleteStory(me: User, id: String): Any? {
        val story = story(id)
        if (story.userId != me.id && me.role != "admin") throw error(403, "forbidden")
        stories.remove(id)
        return mapOf("success" to true, "id" to id)
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────────────────

    private fun ok() = mapOf("success" to true)

    private fun notFound(what: String) = error(404, "$what not found")

    private fun error(status: Int, message: String) = HttpError(status, mapOf("error" to message))

    companion object {
        private const val ONLINE_WINDOW_MS = 60_000L
        private val ROLES = listOf("admin", "curator", "dispatcher", "courier", "accountant", "security", "collector")
        private val ADMINS = listOf("admin", "curator")
        private val MAP_ROLES = listOf("admin", "curator", "dispatcher")
        private val STAFF_CONFIRM = listOf("admin", "dispatcher")
        private val STAFF_APPROVE = listOf("admin", "accountant")
    }
}

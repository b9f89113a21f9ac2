// Stand-in for the Matrix homeserver (client-server API v3): only what the app's MatrixApiService
// calls, plus the authenticated media download/thumbnail URLs that MatrixRepository builds. Accounts
// and devices are not created here: the courier backend issues them (auth/matrix-token). Rooms, events,
// receipts, typing and media live in memory; /sync tokens are positions in one global stream.
package exchange.honeymoney.berizakaz.stubs

import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock

/**
 * Serves Matrix client-server paths from memory: handle checks the bearer token against devices
 * made by issueToken, then dispatches by method and path. Every change appends an Event to its
 * Room and takes the next value of one position counter, so sync and messages tokens are "s"
 * followed by that position. Room state maps (type, state key) to the latest event. sync blocks on
 * server.changed, which bump and the device methods signal, until something in the user's rooms is
 * newer than since or the timeout ends. awaitNanos on a Condition requires the caller to hold that
 * condition's lock.
 */
internal class Homeserver(private val server: StandInServer) {

    private class Device(val userId: String, val deviceId: String, val token: String) {
        var lastSeenTs: Long? = null
        var lastSeenIp: String? = null
    }

    private class Event(
        val roomId: String,
        val eventId: String,
        val type: String,
        val sender: String,
        var content: Map<String, Any?>,
        val stateKey: String?,
        val ts: Long,
        val pos: Long,
        val redacts: String?,
    ) {
        var redactedBecause: Map<String, Any?>? = null
    }

    private class Receipt(val eventId: String, val ts: Long, val pos: Long)

    private class Room(val id: String) {
        val events = mutableListOf<Event>()
        val state = LinkedHashMap<Pair<String, String>, Event>()
        val receipts = LinkedHashMap<String, Receipt>()   // user → his m.read receipt
        val typing = LinkedHashMap<String, Long>()        // user → typing expiry time
        var typingPos = 0L
    }

    private class Media(val bytes: ByteArray, val contentType: String, val fileName: String?)

    private class SyncFilter(val timelineLimit: Int, val stateTypes: List<String>?, val ephemeralTypes: List<String>?) {
        fun wantsState(type: String) = matches(stateTypes, type)
        fun wantsEphemeral(type: String) = matches(ephemeralTypes, type)
        private fun matches(types: List<String>?, type: String) = types == null ||
            types.any { it == type || (it.endsWith("*") && type.startsWith(it.dropLast(1))) }
    }

    private val devices = LinkedHashMap<String, Device>()   // access token → device
    private val rooms = LinkedHashMap<String, Room>()
    private val media = HashMap<String, Media>()
    private val transactions = HashMap<String, String>()   // device + request path → event id
    private var position = 0L

    private val routes: List<Route<Device>> = listOf(
        Route("GET", "sync") { call, device, _ -> sync(call, device) },
        Route("POST", "createRoom") { call, device, _ -> createRoom(call, device.userId) },
        Route("GET", "joined_rooms") { _, device, _ ->
            mapOf("joined_rooms" to rooms.values.filter { membership(it, device.userId) == "join" }.map { it.id })
        },
        Route("POST", "rooms/*/join") { _, device, (roomId) -> join(room(roomId), device.userId) },
        Route("POST", "rooms/*/leave") { _, device, (roomId) -> leave(room(roomId), device.userId) },
        Route("POST", "rooms/*/invite") { call, device, (roomId) -> invite(room(roomId), device.userId, call.json()) },
        Route("POST", "rooms/*/kick") { call, device, (roomId) -> kick(room(roomId), device.userId, call.json()) },
        Route("PUT", "rooms/*/send/*/*") { call, device, (roomId, type) -> send(call, device, room(roomId), type) },
        Route("PUT", "rooms/*/redact/*/*") { call, device, (roomId, eventId) -> redact(call, device, room(roomId), eventId) },
        Route("POST", "rooms/*/receipt/*/*") { _, device, (roomId, type, eventId) -> receipt(room(roomId), device.userId, type, eventId) },
        Route("PUT", "rooms/*/typing/*") { call, device, (roomId, userId) -> typing(call, device, room(roomId), userId) },
        Route("GET", "rooms/*/state") { _, device, (roomId) ->
            joinedRoom(roomId, device.userId).state.values.sortedBy { it.pos }.map { eventJson(it) }
        },
        Route("GET", "rooms/*/state/*") { _, device, (roomId, type) -> stateContent(joinedRoom(roomId, device.userId), type, "") },
        Route("GET", "rooms/*/state/*/*") { _, device, (roomId, type, key) -> stateContent(joinedRoom(roomId, device.userId), type, key) },
        Route("PUT", "rooms/*/state/*") { call, device, (roomId, type) -> putState(call, device.userId, room(roomId), type, "") },
        Route("PUT", "rooms/*/state/*/*") { call, device, (roomId, type, key) -> putState(call, device.userId, room(roomId), type, key) },
        Route("GET", "rooms/*/members") { call, device, (roomId) -> members(call, joinedRoom(roomId, device.userId)) },
        Route("GET", "rooms/*/messages") { call, device, (roomId) -> messages(call, joinedRoom(roomId, device.userId)) },
        Route("GET", "devices") { _, device, _ ->
            mapOf("devices" to devices.values.filter { it.userId == device.userId }.map { deviceJson(it) })
        },
        Route("DELETE", "devices/*") { _, device, (deviceId) -> deleteDevice(device.userId, deviceId) },
    )

    fun handle(call: Call): Any? {
        val path = call.segments
        if (path.take(3) == listOf("_matrix", "media", "v3") && path.drop(3) == listOf("upload") && call.method == "POST") {
            return upload(call, device(call))
        }
        if (path.take(4) == listOf("_matrix", "client", "v1", "media") && call.method == "GET" && path.size in 7..8 &&
            (path[4] == "download" || path[4] == "thumbnail")
        ) {
            device(call)
            return download(path[5], path[6], path[4] == "download")
        }
        if (path.take(3) == listOf("_matrix", "client", "v3")) {
            val rest = path.drop(3)
            for (route in routes) {
                val captures = route.match(call, rest) ?: continue
                return route.action(call, device(call), captures)
            }
        }
        throw error(404, "M_UNRECOGNIZED", "Unrecognized request")
    }

    // ── Accounts and devices (driven by the courier backend) ─────────────────────────────────

    /** Issues a fresh access token for the device (a re-issued device loses its old token). */
    fun issueToken(userId: String, deviceId: String?): Map<String, Any?> {
        val id = deviceId?.takeIf { it.isNotBlank() } ?: server.randomString(10, "ABCDEFGHIJKLMNOPQRSTUVWXYZ")
        devices.values.removeIf { it.userId == userId && it.deviceId == id }
        val device = Device(userId, id, "syt_" + server.randomString(40))
        device.lastSeenTs = server.now()
        devices[device.token] = device
        server.changed.signalAll()
        return mapOf("access_token" to device.token, "user_id" to userId, "device_id" to id)
    }

    fun removeDevices(userId: String) {
        devices.values.removeIf { it.userId == userId }
        server.changed.signalAll()
    }

    fun hasDevices(userId: String) = devices.values.any { it.userId == userId }

    private fun device(call: Call): Device {
        val token = call.bearer ?: throw error(401, "M_MISSING_TOKEN", "Missing access token")
        val device = devices[token] ?: throw error(401, "M_UNKNOWN_TOKEN", "Unknown access token")
        device.lastSeenTs = server.now()
        device.lastSeenIp = call.remoteIp
        server.courier.touch(device.userId)
        return device
    }

    private fun deviceJson(device: Device) = mapOf(
        "device_id" to device.deviceId,
        "last_seen_ip" to device.lastSeenIp,
        "last_seen_ts" to device.lastSeenTs,
    )

    /** No user-interactive auth is asked for: the request may come with or without an auth body. */
    private fun deleteDevice(userId: String, deviceId: String): Any? {
        if (!devices.values.removeIf { it.userId == userId && it.deviceId == deviceId }) {
            throw error(404, "M_NOT_FOUND", "Unknown device")
        }
        server.changed.signalAll()
        return emptyMap<String, Any?>()
    }

    // ── Used by the courier backend ─────────────────────────────────────────────────────────

    fun isJoined(roomId: String, userId: String) = rooms[roomId]?.let { membership(it, userId) == "join" } == true

    /** Joins the user to the room without an invite (the backend acts with admin rights). */
    fun forceJoin(roomId: String, userId: String) {
        val room = rooms[roomId] ?: throw error(404, "M_NOT_FOUND", "Unknown room")
        if (server.courier.displayName(userId) == null) throw error(404, "M_NOT_FOUND", "Unknown user $userId")
        if (membership(room, userId) != "join") append(room, "m.room.member", userId, memberContent(userId, "join"), userId)
    }

    /** The room's m.room.message events that were not redacted, as (event id, time, content). */
    fun roomMessages(roomId: String): List<Triple<String, Long, Map<String, Any?>>> =
        rooms[roomId]?.events.orEmpty()
            .filter { it.type == "m.room.message" && it.redactedBecause == null }
            .map { Triple(it.eventId, it.ts, it.content) }

    /** Sends a plain text message as the user; null when he is not in the room. */
    fun sendText(userId: String, roomId: String, text: String): String? {
        val room = rooms[roomId] ?: return null
        if (membership(room, userId) != "join") return null
        return append(room, "m.room.message", userId, mapOf("msgtype" to "m.text", "body" to text)).eventId
    }

    // ── Rooms ───────────────────────────────────────────────────────────────────────────────

    private fun createRoom(call: Call, creator: String): Any? {
        val body = call.json()
        val invites = (body["invite"] as? List<*>).orEmpty().filterIsInstance<String>().distinct().filter { it != creator }
        invites.forEach { if (server.courier.displayName(it) == null) throw error(404, "M_NOT_FOUND", "Unknown user $it") }
        val preset = body.string("preset") ?: if (body["visibility"] == "public") "public_chat" else "private_chat"
        val isDirect = body["is_direct"] == true

        val room = Room("!" + server.randomString(18, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") + ":" + server.serverName)
        rooms[room.id] = room
        append(room, "m.room.create", creator, body.obj("creation_content").orEmpty() + ("room_version" to (body.string("room_version") ?: "11")), "")
        append(room, "m.room.member", creator, memberContent(creator, "join"), creator)
        val admins = listOf(creator) + if (preset == "trusted_private_chat") invites else emptyList()
        val powerLevels = mapOf(
            "users" to admins.associateWith { 100 },
            "users_default" to 0,
            "events_default" to 0,
            "state_default" to 50,
            "ban" to 50,
            "kick" to 50,
            "redact" to 50,
            "invite" to 0,
            "events" to mapOf(
                "m.room.name" to 50, "m.room.avatar" to 50, "m.room.canonical_alias" to 50,
                "m.room.power_levels" to 100, "m.room.history_visibility" to 100, "m.room.encryption" to 100,
                "m.room.tombstone" to 100, "m.room.server_acl" to 100,
            ),
        ) + body.obj("power_level_content_override").orEmpty()
        append(room, "m.room.power_levels", creator, powerLevels, "")
        append(room, "m.room.join_rules", creator, mapOf("join_rule" to if (preset == "public_chat") "public" else "invite"), "")
        append(room, "m.room.history_visibility", creator, mapOf("history_visibility" to "shared"), "")
        (body["initial_state"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().forEach { event ->
            val type = event["type"] as? String ?: return@forEach
            @Suppress("UNCHECKED_CAST")
            val content = event["content"] as? Map<String, Any?> ?: emptyMap()
            append(room, type, creator, content, event["state_key"] as? String ?: "")
        }
        body.string("name")?.let { append(room, "m.room.name", creator, mapOf("name" to it), "") }
        body.string("topic")?.let { append(room, "m.room.topic", creator, mapOf("topic" to it), "") }
        invites.forEach { invitee ->
            val content = memberContent(invitee, "invite") + if (isDirect) mapOf("is_direct" to true) else emptyMap()
            append(room, "m.room.member", creator, content, invitee)
        }
        return mapOf("room_id" to room.id)
    }

    private fun join(room: Room, userId: String): Any? {
        when (membership(room, userId)) {
            "join" -> {}
            "invite" -> append(room, "m.room.member", userId, memberContent(userId, "join"), userId)
            "ban" -> throw forbidden("You are banned from this room")
            else -> {
                if (stateOf(room, "m.room.join_rules")?.get("join_rule") != "public") throw forbidden("You are not invited to this room.")
                append(room, "m.room.member", userId, memberContent(userId, "join"), userId)
            }
        }
        return mapOf("room_id" to room.id)
    }

    private fun leave(room: Room, userId: String): Any? {
        when (membership(room, userId)) {
            "join", "invite" -> append(room, "m.room.member", userId, memberContent(userId, "leave"), userId)
            "leave", "ban" -> {}
            else -> throw forbidden("User $userId is not in the room")
        }
        return emptyMap<String, Any?>()
    }

    private fun invite(room: Room, inviter: String, body: Map<String, Any?>): Any? {
        val target = body.string("user_id") ?: throw error(400, "M_MISSING_PARAM", "Missing user_id")
        requireJoined(room, inviter)
        requirePower(room, inviter, level(room, "invite", 0))
        if (server.courier.displayName(target) == null) throw error(404, "M_NOT_FOUND", "Unknown user $target")
        when (membership(room, target)) {
            "join" -> throw forbidden("$target is already in the room.")
            "ban" -> throw forbidden("$target is banned from the room")
            "invite" -> {}
            else -> append(room, "m.room.member", inviter, memberContent(target, "invite"), target)
        }
        return emptyMap<String, Any?>()
    }

    private fun kick(room: Room, kicker: String, body: Map<String, Any?>): Any? {
        val target = body.string("user_id") ?: throw error(400, "M_MISSING_PARAM", "Missing user_id")
        requireJoined(room, kicker)
        if (membership(room, target) !in listOf("join", "invite")) throw forbidden("$target is not in the room")
        if (target != kicker) {
            requirePower(room, kicker, level(room, "kick", 50))
            if (powerOf(room, target) >= powerOf(room, kicker)) throw forbidden("You cannot kick a user with a power level not below yours")
        }
        val reason = body.string("reason")?.takeIf { it.isNotEmpty() }
        val content = memberContent(target, "leave") + if (reason != null) mapOf("reason" to reason) else emptyMap()
        append(room, "m.room.member", kicker, content, target)
        return emptyMap<String, Any?>()
    }

    // ── Events ──────────────────────────────────────────────────────────────────────────────

    private fun send(call: Call, device: Device, room: Room, type: String): Any? {
        val key = transactionKey(call, device)
        transactions[key]?.let { return mapOf("event_id" to it) }
        requireJoined(room, device.userId)
        requirePower(room, device.userId, eventLevel(room, type, state = false))
        val event = append(room, type, device.userId, call.json())
        transactions[key] = event.eventId
        return mapOf("event_id" to event.eventId)
    }

    private fun redact(call: Call, device: Device, room: Room, eventId: String): Any? {
        val key = transactionKey(call, device)
        transactions[key]?.let { return mapOf("event_id" to it) }
        requireJoined(room, device.userId)
        val target = room.events.firstOrNull { it.eventId == eventId } ?: throw error(404, "M_NOT_FOUND", "Unknown event")
        if (target.sender != device.userId) requirePower(room, device.userId, level(room, "redact", 50))
        // Room versions before 11 name the target at the top level only, not in the content.
        val version = room.events.first { it.type == "m.room.create" }.content["room_version"]
        val content = (if (version == "11") mapOf("redacts" to eventId) else emptyMap()) +
            (call.json().string("reason")?.let { mapOf("reason" to it) } ?: emptyMap())
        val redaction = append(room, "m.room.redaction", device.userId, content, redacts = eventId)
        target.content = when (target.type) {
            "m.room.member" -> target.content.filterKeys { it == "membership" }
            "m.room.create", "m.room.power_levels" -> target.content
            "m.room.join_rules" -> target.content.filterKeys { it == "join_rule" }
            "m.room.history_visibility" -> target.content.filterKeys { it == "history_visibility" }
            else -> emptyMap()
        }
        target.redactedBecause = eventJson(redaction) - "unsigned"
        transactions[key] = redaction.eventId
        return mapOf("event_id" to redaction.eventId)
    }

    private fun transactionKey(call: Call, device: Device) = device.userId + "|" + device.deviceId + "|" + call.segments.joinToString("/")

    private fun receipt(room: Room, userId: String, type: String, eventId: String): Any? {
        requireJoined(room, userId)
        // Receipt types other than m.read, such as m.read.private, are accepted and dropped, so
        // they never appear in sync, whereas a real homeserver stores and returns them.
        if (type != "m.read") return emptyMap<String, Any?>()
        val event = room.events.firstOrNull { it.eventId == eventId } ?: throw error(404, "M_NOT_FOUND", "Unknown event")
        val current = room.receipts[userId]?.let { receipt -> room.events.firstOrNull { it.eventId == receipt.eventId } }
        if (current == null || current.pos < event.pos) room.receipts[userId] = Receipt(eventId, server.now(), bump())
        return emptyMap<String, Any?>()
    }

    private fun typing(call: Call, device: Device, room: Room, userId: String): Any? {
        if (userId != device.userId) throw forbidden("Cannot set another user's typing state")
        requireJoined(room, userId)
        val body = call.json()
        if (body["typing"] == true) {
            val timeout = (body.number("timeout")?.toLong() ?: 30_000L).coerceIn(1L, 120_000L)
            val expiry = server.now() + timeout
            room.typing[userId] = expiry
            room.typingPos = bump()
            server.scheduler.schedule(Runnable {
                server.lock.withLock {
                    if (room.typing[userId] == expiry) {
                        room.typing.remove(userId)
                        room.typingPos = bump()
                    }
                }
            }, timeout, TimeUnit.MILLISECONDS)
        } else if (room.typing.remove(userId) != null) {
            room.typingPos = bump()
        }
        return emptyMap<String, Any?>()
    }

    // ── State, members, history ─────────────────────────────────────────────────────────────

    private fun stateContent(room: Room, type: String, key: String): Any? =
        room.state[type to key]?.content ?: throw error(404, "M_NOT_FOUND", "Event not found.")

    private fun putState(call: Call, userId: String, room: Room, type: String, key: String): Any? {
        requireJoined(room, userId)
        if (type == "m.room.member") throw forbidden("Use the membership endpoints")
        requirePower(room, userId, eventLevel(room, type, state = true))
        return mapOf("event_id" to append(room, type, userId, call.json(), key).eventId)
    }

    private fun members(call: Call, room: Room): Any? {
        val only = call.query["membership"]
        val not = call.query["not_membership"]
        val chunk = room.state.values.filter { it.type == "m.room.member" }
            .filter { only == null || it.content["membership"] == only }
            .filter { not == null || it.content["membership"] != not }
            .sortedBy { it.pos }
        return mapOf("chunk" to chunk.map { eventJson(it) })
    }

    /**
     * The to and filter query parameters are ignored here, though the client-server API defines
     * both for this endpoint.
     */
    private fun messages(call: Call, room: Room): Any? {
        val backwards = (call.query["dir"] ?: "b") != "f"
        val limit = (call.query["limit"]?.toIntOrNull() ?: 10).coerceIn(1, 1000)
        val from = call.query["from"]?.let { parseToken(it) } ?: if (backwards) position else 0L
        val candidates = if (backwards) room.events.filter { it.pos <= from }.reversed() else room.events.filter { it.pos > from }
        val chunk = candidates.take(limit)
        val end = when {
            backwards && candidates.size > limit -> token(chunk.last().pos - 1)
            !backwards && chunk.isNotEmpty() -> token(chunk.last().pos)
            else -> null
        }
        return mapOf("chunk" to chunk.map { eventJson(it) }, "start" to token(from), "end" to end)
    }

    // ── Sync ────────────────────────────────────────────────────────────────────────────────

    private fun sync(call: Call, device: Device): Any? {
        val since = call.query["since"]?.let { parseToken(it) }
        val timeout = (call.query["timeout"]?.toLongOrNull() ?: 0L).coerceIn(0L, 120_000L)
        val filter = parseFilter(call.query["filter"])
        var remaining = TimeUnit.MILLISECONDS.toNanos(timeout)
        while (true) {
            val rooms = syncRooms(device.userId, since, filter)
            if (since == null || rooms.isNotEmpty() || remaining <= 0 || server.stopped) {
                // Only next_batch and rooms are returned. account_data, presence, to_device and
                // device_lists, which a real homeserver's sync response can also carry, are never
                // sent.
                return mapOf("next_batch" to token(position), "rooms" to rooms)
            }
            remaining = server.changed.awaitNanos(remaining)
            if (devices[device.token] !== device) throw error(401, "M_UNKNOWN_TOKEN", "Unknown access token")
        }
    }

    private fun syncRooms(userId: String, since: Long?, filter: SyncFilter): Map<String, Any?> {
        val join = LinkedHashMap<String, Any?>()
        val invite = LinkedHashMap<String, Any?>()
        val leave = LinkedHashMap<String, Any?>()
        for (room in rooms.values) {
            val member = room.state["m.room.member" to userId] ?: continue
            val fresh = since == null || member.pos > since
            when (member.content["membership"]) {
                "join" -> syncJoined(room, userId, if (fresh) null else since, filter)?.let { join[room.id] = it }
                "invite" -> if (fresh) invite[room.id] = mapOf("invite_state" to mapOf("events" to strippedState(room, userId)))
                "leave", "ban" -> if (since != null && member.pos > since) {
                    leave[room.id] = mapOf(
                        "state" to mapOf("events" to emptyList<Any>()),
                        "timeline" to mapOf("events" to listOf(eventJson(member)), "limited" to false),
                    )
                }
            }
        }
        return buildMap {
            if (join.isNotEmpty()) put("join", join)
            if (invite.isNotEmpty()) put("invite", invite)
            if (leave.isNotEmpty()) put("leave", leave)
        }
    }

    /** since == null gives the whole room (initial sync, or the user joined after the since token). */
    private fun syncJoined(room: Room, userId: String, since: Long?, filter: SyncFilter): Map<String, Any?>? {
        val newEvents = if (since == null) room.events else room.events.filter { it.pos > since }
        val timeline = newEvents.takeLast(filter.timelineLimit)
        val ephemeral = mutableListOf<Map<String, Any?>>()
        if (filter.wantsEphemeral("m.typing") && (since == null || room.typingPos > since)) {
            ephemeral += mapOf("type" to "m.typing", "content" to mapOf("user_ids" to room.typing.keys.toList()))
        }
        val receipts = room.receipts.filter { since == null || it.value.pos > since }
        if (filter.wantsEphemeral("m.receipt") && receipts.isNotEmpty()) {
            val content = LinkedHashMap<String, MutableMap<String, Any?>>()
            receipts.forEach { (user, receipt) ->
                val forEvent = content.getOrPut(receipt.eventId) { mutableMapOf("m.read" to LinkedHashMap<String, Any?>()) }
                @Suppress("UNCHECKED_CAST")
                (forEvent["m.read"] as MutableMap<String, Any?>)[user] = mapOf("ts" to receipt.ts)
            }
            ephemeral += mapOf("type" to "m.receipt", "content" to content)
        }
        if (since != null && timeline.isEmpty() && ephemeral.isEmpty()) return null

        val state = if (since == null) room.state.values.filter { filter.wantsState(it.type) }.sortedBy { it.pos } else emptyList()
        val members = room.state.values.filter { it.type == "m.room.member" }.sortedBy { it.pos }
        val joined = members.count { it.content["membership"] == "join" }
        val invited = members.count { it.content["membership"] == "invite" }
        val summary = buildMap<String, Any?> {
            if (room.state["m.room.name" to ""]?.content?.get("name") == null) {
                put("m.heroes", members.filter { it.stateKey != userId && it.content["membership"] in listOf("join", "invite") }
                    .take(5).map { it.stateKey })
            }
            put("m.joined_member_count", joined)
            put("m.invited_member_count", invited)
        }
        // highlight_count is fixed at 0, and notification_count is unreadCount's plain count of
        // messages rather than a count driven by push rules as on a real homeserver.
        return mapOf(
            "timeline" to mapOf(
                "events" to timeline.map { eventJson(it) },
                "limited" to (newEvents.size > timeline.size),
                "prev_batch" to token((timeline.firstOrNull()?.pos ?: (position + 1)) - 1),
            ),
            "state" to mapOf("events" to state.map { eventJson(it) }),
            "ephemeral" to mapOf("events" to ephemeral),
            "unread_notifications" to mapOf("notification_count" to unreadCount(room, userId), "highlight_count" to 0),
            "summary" to summary,
        )
    }

    /** Messages from others (edits left out) after the user's read receipt, or after his join. */
    private fun unreadCount(room: Room, userId: String): Int {
        val readPos = room.receipts[userId]?.let { receipt -> room.events.firstOrNull { it.eventId == receipt.eventId }?.pos }
            ?: room.state["m.room.member" to userId]?.pos ?: 0L
        return room.events.count { event ->
            event.pos > readPos && event.sender != userId && event.type == "m.room.message" && event.redactedBecause == null &&
                event.content.obj("m.relates_to")?.get("rel_type") != "m.replace"
        }
    }

    private fun strippedState(room: Room, userId: String): List<Map<String, Any?>> {
        val types = listOf("m.room.create", "m.room.name", "m.room.avatar", "m.room.topic", "m.room.join_rules", "m.room.canonical_alias")
        val events = types.mapNotNull { room.state[it to ""] } + listOfNotNull(room.state["m.room.member" to userId])
        return events.map { mapOf("type" to it.type, "state_key" to it.stateKey, "sender" to it.sender, "content" to it.content) }
    }

    private fun parseFilter(text: String?): SyncFilter {
        // A filter that is not inline JSON, such as a filter id, is not looked up. It yields the
        // defaults of timeline limit 10 and all state and ephemeral types, whereas a real
        // homeserver resolves the stored filter by its id.
        val filter = if (text != null && text.trimStart().startsWith("{")) {
            try {
                server.parseObject(text.toByteArray())
            } catch (_: Exception) {
                throw error(400, "M_INVALID_PARAM", "Invalid filter")
            }
        } else {
            null
        }
        val room = filter?.obj("room")
        fun types(section: String) = (room?.obj(section)?.get("types") as? List<*>)?.filterIsInstance<String>()
        val limit = room?.obj("timeline")?.number("limit")?.toInt()?.coerceIn(1, 1000) ?: 10
        return SyncFilter(limit, types("state"), types("ephemeral"))
    }

    // ── Media ───────────────────────────────────────────────────────────────────────────────

    private fun upload(call: Call, device: Device): Any? {
        val id = server.randomString(24)
        val type = call.header("Content-Type")?.takeIf { it.isNotBlank() } ?: "application/octet-stream"
        media[id] = Media(call.body, type, call.query["filename"])
        server.courier.touch(device.userId)
        return mapOf("content_uri" to "mxc://${server.serverName}/$id")
    }

    /** The thumbnail is the original file. */
    private fun download(serverName: String, mediaId: String, attachment: Boolean): Any? {
        // Media under any other server name gives 404 here, while a real homeserver fetches remote
        // media over federation.
        val item = media[mediaId]?.takeIf { serverName == server.serverName } ?: throw error(404, "M_NOT_FOUND", "Not found")
        val disposition = (if (attachment) "attachment" else "inline") +
            (item.fileName?.let { "; filename=\"" + it.replace("\"", "") + "\"" } ?: "")
        return RawReply(item.contentType, item.bytes, mapOf("Content-Disposition" to disposition))
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────────────────

    private fun append(
        room: Room,
        type: String,
        sender: String,
        content: Map<String, Any?>,
        stateKey: String? = null,
        redacts: String? = null,
    ): Event {
        val eventId = "$" + server.randomString(43)
        val event = Event(room.id, eventId, type, sender, content, stateKey, server.now(), bump(), redacts)
        room.events += event
        if (stateKey != null) room.state[type to stateKey] = event
        return event
    }

    private fun bump(): Long {
        position += 1
        server.changed.signalAll()
        return position
    }

    private fun eventJson(event: Event): Map<String, Any?> = buildMap {
        put("type", event.type)
        put("content", event.content)
        put("sender", event.sender)
        put("event_id", event.eventId)
        put("origin_server_ts", event.ts)
        put("room_id", event.roomId)
        if (event.stateKey != null) put("state_key", event.stateKey)
        if (event.redacts != null) put("redacts", event.redacts)
        put("unsigned", buildMap {
            put("age", server.now() - event.ts)
            event.redactedBecause?.let { put("redacted_because", it) }
        })
    }

    private fun memberContent(userId: String, membership: String): Map<String, Any?> =
        mapOf("membership" to membership, "displayname" to server.courier.displayName(userId))

    private fun room(roomId: String) = rooms[roomId] ?: throw error(404, "M_NOT_FOUND", "Unknown room $roomId")

    private fun joinedRoom(roomId: String, userId: String) = room(roomId).also { requireJoined(it, userId) }

    private fun membership(room: Room, userId: String) = room.state["m.room.member" to userId]?.content?.get("membership") as? String

    private fun requireJoined(room: Room, userId: String) {
        if (membership(room, userId) != "join") throw forbidden("User $userId not in room ${room.id}")
    }

    private fun stateOf(room: Room, type: String) = room.state[type to ""]?.content

    private fun powerOf(room: Room, userId: String): Int {
        val levels = stateOf(room, "m.room.power_levels") ?: return 0
        return levels.obj("users")?.number(userId)?.toInt() ?: levels.number("users_default")?.toInt() ?: 0
    }

    private fun level(room: Room, key: String, default: Int) = stateOf(room, "m.room.power_levels")?.number(key)?.toInt() ?: default

    private fun eventLevel(room: Room, type: String, state: Boolean): Int {
        val levels = stateOf(room, "m.room.power_levels") ?: return 0
        return levels.obj("events")?.number(type)?.toInt()
            ?: if (state) levels.number("state_default")?.toInt() ?: 50 else levels.number("events_default")?.toInt() ?: 0
    }

    private fun requirePower(room: Room, userId: String, needed: Int) {
        if (powerOf(room, userId) < needed) throw forbidden("You don't have permission to do that")
    }

    private fun token(position: Long) = "s$position"

    private fun parseToken(token: String) =
        token.removePrefix("s").toLongOrNull() ?: throw error(400, "M_INVALID_PARAM", "Invalid token $token")

    private fun forbidden(message: String) = error(403, "M_FORBIDDEN", message)

    private fun error(status: Int, code: String, message: String) = HttpError(status, mapOf("errcode" to code, "error" to message))
}

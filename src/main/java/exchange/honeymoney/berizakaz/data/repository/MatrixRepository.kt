/*
 * Keeps a local mirror of a Matrix account up to date and acts on it. startSync runs one snapshot
 * sync and then a long-poll loop on an IO scope. Each response passes through processSyncResponse,
 * which folds state, summary, ephemeral and timeline events into per-room maps keyed by room id.
 * emitRooms then rebuilds the sorted list in rooms and sends every known room id on
 * messagesUpdate, and getMessages and the other getters read the same maps on demand. The send,
 * upload, room-admin and call methods call MatrixApiService directly, and some also patch the maps
 * and re-emit so the list changes before sync confirms it. Incoming call invites and their
 * cancellations leave through two shared flows.
 */
package exchange.honeymoney.berizakaz.data.repository

import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.data.remote.MatrixApiService
import exchange.honeymoney.berizakaz.data.remote.MatrixSyncResponse
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * One instance holds every cache, so all users of the injected repository share the same room
 * maps, sync token and flows.
 */
@Singleton
class MatrixRepository @Inject constructor(
    private val matrixApi: MatrixApiService,
    private val sessionStore: SessionStore
) {
    /**
     * All sync work runs on Dispatchers.IO. SupervisorJob keeps a failed child, such as a launched
     * emit or the sync loop, from cancelling the scope, so later launches still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Held so startSync can refuse to start a second loop while one is active, and so stopSync can
     * cancel it.
     */
    private var syncJob: Job? = null
    /**
     * The next_batch of the last response that was fully processed. The first request in startSync
     * ignores it and always asks with since=null.
     */
    private var syncToken: String? = null
    /**
     * Read from SessionStore at the start of each sync job. Until then it is null, so isMine
     * checks are false, self-filtering does nothing and setTyping returns early.
     */
    var myUserId: String? = null
        private set

    // Кэш имён комнат и аватаров
    private val roomNames = mutableMapOf<String, String>()
    /**
     * The value may be null when an m.room.avatar event carries no url, which clears the avatar
     * while the key stays.
     */
    private val roomAvatars = mutableMapOf<String, String?>()
    /**
     * Joined-member count per room, taken from the sync summary or seeded locally when this class
     * creates a room.
     */
    private val roomMembers = mutableMapOf<String, Int>()
    // Кэш "is_direct" комнат — true если DM с 1 собеседником
    private val roomDirect  = mutableMapOf<String, Boolean>()
    // Кэш авто-удаления сообщений в комнате (секунды), 0 = выключено
    private val roomAutoDelete = mutableMapOf<String, Int>()
    // Кэш read receipts: roomId -> eventId -> List<ReadReceipt>
    private val roomReadReceipts = mutableMapOf<String, MutableMap<String, MutableList<ReadReceipt>>>()
    // Кэш последних сообщений для сортировки комнат
    private val roomLastMsg = mutableMapOf<String, Pair<String, Long>>() // roomId → (preview, ts)
    /**
     * Localpart of the sender of the latest m.room.message processed, shown next to the preview.
     */
    private val roomLastSender = mutableMapOf<String, String>()
    /**
     * Holds the server's notification_count as last reported for each room; emitRooms shows 0 for
     * rooms without an entry.
     */
    private val roomUnread = mutableMapOf<String, Int>()
    /**
     * Per-room messages in arrival order; getMessages sorts them by timestamp on read. Entries are
     * deduplicated by eventId on insert, replaced in place on edits and reactions, and removed on
     * redaction.
     */
    private val roomTimelines = mutableMapOf<String, MutableList<ChatMessage>>()

    // Черновики: roomId -> draft text
    private val drafts = mutableMapOf<String, String>()

    // Typing: roomId -> List<display names>
    private val _typingUsers = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    /**
     * Each m.typing event replaces the whole list for its room with the user's own id left out, so
     * an empty list means nobody else is typing.
     */
    val typingUsers: StateFlow<Map<String, List<String>>> = _typingUsers.asStateFlow()

    // Закреплённые события: roomId → List<eventId>
    private val roomPinnedEvents = mutableMapOf<String, List<String>>()

    private val _rooms = MutableStateFlow<List<ChatRoom>>(emptyList())
    /**
     * Replaced whole on every emitRooms call and ordered newest last message first.
     */
    val rooms: StateFlow<List<ChatRoom>> = _rooms.asStateFlow()

    /**
     * Carries room ids: after each rebuild emitRooms sends every known id so collectors can
     * refetch through getMessages. There is no replay or buffer, so each emit waits for current
     * collectors, and with none it returns at once and the id is lost.
     */
    internal val _messagesUpdate = MutableSharedFlow<String>()
    val messagesUpdate: SharedFlow<String> = _messagesUpdate.asSharedFlow()

    // Поток входящих звонков
    private val _incomingCallFlow = MutableSharedFlow<IncomingCallData>(extraBufferCapacity = 1)
    /**
     * Replays nothing, so an invite emitted while no one is collecting is not delivered later.
     */
    val incomingCallFlow: SharedFlow<IncomingCallData> = _incomingCallFlow.asSharedFlow()

    // Поток событий отмены звонка (m.call.hangup/m.call.reject/m.call.answer)
    private val _callCancelledFlow = MutableSharedFlow<String>(extraBufferCapacity = 1) // callId
    /**
     * Emits the same id that was given as roomName in IncomingCallData when a matching hangup,
     * reject or answer arrives.
     */
    val callCancelledFlow: SharedFlow<String> = _callCancelledFlow.asSharedFlow()

    // ID текущего входящего звонка
    private var activeCallId: String? = null

    // Запоминаем обработанный call.invite чтобы не стартовать звонок повторно
    private var lastCallEventId: String? = null

    // Упрощённый фильтр — только необходимое, без мусора
    private val syncFilter = """{"room":{"timeline":{"limit":20},"state":{"types":["m.room.name","m.room.avatar","m.room.member","m.room.create","m.room.retention","m.room.pinned_events"]},"ephemeral":{"types":["m.typing","m.receipt"]}},"presence":{"types":[]}}"""

    /**
     * Does nothing while a loop is already active. A failure in the snapshot request is printed,
     * and the loop still starts with syncToken as it was.
     */
    fun startSync() {
        if (syncJob?.isActive == true) return
        syncJob = scope.launch {
            // Loaded inside the job before the first response is parsed, so isMine flags and
            // self-filtering in that parse can use it.
            myUserId = sessionStore.getMatrixUserId()
            // Первый sync — snapshot
            try {
                // timeout 0 makes the server answer at once with current state instead of waiting
                // for new events.
                val resp = matrixApi.sync(since = null, timeout = 0L, filter = syncFilter)
                processSyncResponse(resp)
                // Stored only after processing finishes without throwing, so a response that
                // failed mid-parse is requested again from the old token.
                syncToken = resp.next_batch
                emitRooms()
            } catch (e: Exception) { e.printStackTrace() }

            // Long-polling loop
            while (isActive) {
                try {
                    // The server holds this request for up to 30000 ms until new events arrive or
                    // the wait ends.
                    val resp = matrixApi.sync(since = syncToken, timeout = 30000, filter = syncFilter)
                    processSyncResponse(resp)
                    syncToken = resp.next_batch
                    emitRooms()
                } catch (e: CancellationException) { break }
                catch (e: Exception) {
                    // Any other failure waits 5 s and retries with the same token. If the job is
                    // cancelled during this delay, the delay throws and the loop ends.
                    delay(5000) // Повтор после паузы
                }
            }
        }
    }

    /**
     * Cancels the loop but keeps every cache and the sync token.
     */
    fun stopSync() { syncJob?.cancel(); syncJob = null }

    /**
     * For each joined room the order is state, summary, DM name fallback, DM flag, unread,
     * ephemeral, then timeline; after all joined rooms, invites are joined and left rooms dropped.
     * It only writes the maps except on invites, so callers must call emitRooms afterwards.
     */
    private suspend fun processSyncResponse(resp: MatrixSyncResponse) {
        resp.rooms?.join?.forEach { (roomId, roomData) ->
            // ── Парсим state события (имена, аватары, участники) ──
            // Читаем как из state.events, так и из timeline.events с state_key
            val stateEvents = (roomData.state?.events ?: emptyList()) +
                (roomData.timeline?.events?.filter { it.state_key != null } ?: emptyList())
            // Timeline events with a state_key are added after state.events, so changes inside the
            // sync window are seen and later entries overwrite earlier ones for the same key.
            stateEvents.forEach { event ->
                when (event.type) {
                    "m.room.name" -> {
                        val name = event.content?.get("name") as? String
                        // A name event without a string name leaves the cached name unchanged.
                        if (name != null) roomNames[roomId] = name
                    }
                    "m.room.avatar" -> {
                        val url = event.content?.get("url") as? String
                        // Written even when null, so removing an avatar clears it.
                        roomAvatars[roomId] = url
                    }
                    "m.room.pinned_events" -> {
                        val pinned = (event.content?.get("pinned") as? List<*>)
                            ?.filterIsInstance<String>() ?: emptyList()
                        // The list is replaced wholesale and non-string entries are dropped;
                        // getPinnedMessage reads its last id.
                        roomPinnedEvents[roomId] = pinned
                    }
                    "m.room.member", "m.room.create" -> {
                        // здесь не обрабатываются
                    }
                    "m.room.retention" -> {
                        // A missing or non-numeric max_lifetime counts as 0, meaning off. The
                        // value is in seconds, the same unit setAutoDelete sends.
                        val maxLifetime = (event.content?.get("max_lifetime") as? Number)?.toInt() ?: 0
                        roomAutoDelete[roomId] = maxLifetime
                        // Системное сообщение об изменении авто-удаления
                        if (event.event_id != null) {
                            // Localpart of the sender, for example "@user:host" becomes "user", or
                            // "?" when there is no sender.
                            val senderName = event.sender?.split(":")?.get(0)?.removePrefix("@") ?: "?"
                            // The unit is picked by thresholds and integer division: 1800 gives 30
                            // min, 3599 gives 59 min, 7200 gives 2 h, 172800 gives 2 d, 1209600
                            // gives 2 weeks, 5184000 gives 2 months.
                            val label = when {
                                maxLifetime <= 0 -> "$senderName отключил автоудаление сообщений"
                                maxLifetime < 3600 -> "$senderName включил автоудаление сообщений через ${maxLifetime/60} мин"
                                maxLifetime < 86400 -> "$senderName включил автоудаление сообщений через ${maxLifetime/3600} ч"
                                maxLifetime < 604800 -> "$senderName включил автоудаление сообщений через ${maxLifetime/86400} д"
                                maxLifetime < 2592000 -> "$senderName включил автоудаление сообщений через ${maxLifetime/604800} нед"
                                else -> "$senderName включил автоудаление сообщений через ${maxLifetime/2592000} мес"
                            }
                            val sysMsg = ChatMessage(
                                eventId = event.event_id,
                                sender = event.sender ?: "",
                                senderName = senderName,
                                body = label,
                                type = "m.room.retention",
                                timestamp = event.origin_server_ts ?: System.currentTimeMillis(),
                                isMine = event.sender == myUserId
                            )
                            // Dedup by eventId means a retention event seen both in state and in
                            // timeline, or again in a later sync, adds only one notice.
                            val timeline = roomTimelines.getOrPut(roomId) { mutableListOf() }
                            if (timeline.none { it.eventId == event.event_id }) timeline.add(sysMsg)
                        }
                    }
                }
            }

            // ── Парсим summary — основной способ получить число участников ──
            roomData.summary?.joinedMemberCount?.let { joined ->
                roomMembers[roomId] = joined
            }

            // ── Имя комнаты для DM: если нет m.room.name (или только заглушка из id), берём из heroes ──
            if (roomNames[roomId].let { it == null || it == roomId.take(8) }) {
                // Сначала пробуем heroes из summary
                val heroes = roomData.summary?.heroes
                // Runs only when no name is cached or the cached name is the 8-character id prefix
                // set for invites. Heroes become localparts joined with ", ".
                if (!heroes.isNullOrEmpty()) {
                    roomNames[roomId] = heroes.joinToString(", ") { it.split(":")[0].removePrefix("@") }
                } else {
                    // Затем из member events
                    val memberEvents = (roomData.state?.events ?: emptyList()) +
                        (roomData.timeline?.events?.filter { it.type == "m.room.member" } ?: emptyList())
                    // Fallback when the summary has no heroes. It takes members other than the
                    // user whose membership is join or invite, by displayname or else localpart,
                    // without duplicates. If none remain, the name is left as it was.
                    val names = memberEvents
                        .filter { it.type == "m.room.member" && it.state_key != myUserId }
                        .mapNotNull { ev ->
                            val membership = ev.content?.get("membership") as? String
                            if (membership == "join" || membership == "invite")
                                (ev.content?.get("displayname") as? String)
                                    ?: ev.state_key?.split(":")?.get(0)?.removePrefix("@")
                            else null
                        }
                        .distinct()
                    if (names.isNotEmpty()) roomNames[roomId] = names.joinToString(", ")
                }
            }

            // ── Определяем DM по числу участников ──
            val memberCount = roomData.summary?.joinedMemberCount
                ?: roomMembers[roomId] ?: 0
            // Only a count of exactly 2 sets the flag to true. Counts of 0 and 1 leave any earlier
            // value, and the count falls back to the cached one when the summary omits it.
            if (memberCount == 2) {
                roomDirect[roomId] = true
            } else if (memberCount > 2) {
                // A group that passed through two members is no longer taken for a DM
                roomDirect[roomId] = false
            }

            // ── Обрабатываем unread ──
            roomData.unread_notifications?.notification_count?.let {
                // Only written when the server includes a count, so a sync that omits it does not
                // reset the badge to 0.
                roomUnread[roomId] = it
            }

            // ── Ephemeral: typing + read receipts ──
            roomData.ephemeral?.events?.forEach { event ->
                if (event.type == "m.typing") {
                    val userIds = (event.content?.get("user_ids") as? List<*>)
                        ?.filterIsInstance<String>() ?: emptyList()
                    val names = userIds.filter { it != myUserId }
                        .map { it.split(":")[0].removePrefix("@") }
                    // A new map is assigned instead of mutating the old one, so StateFlow sees a
                    // different value and notifies collectors.
                    _typingUsers.value = _typingUsers.value.toMutableMap().also { m ->
                        m[roomId] = names
                    }
                }
                if (event.type == "m.receipt") {
                    // event.content: { "$eventId": { "m.read": { "@user:server": { "ts": 123 } } } }
                    val content = event.content ?: return@forEach
                    // Each content key is an event id. Only the m.read section is read and other
                    // receipt types are skipped. Receipts only accumulate per event; a user's
                    // receipt on an earlier event stays when they read a later one.
                    for ((eventId, receiptObj) in content) {
                        val receiptMap = receiptObj as? Map<*, *> ?: continue
                        val readMap = receiptMap["m.read"] as? Map<*, *> ?: continue
                        val receiptsForEvent = roomReadReceipts
                            .getOrPut(roomId) { mutableMapOf() }
                            .getOrPut(eventId) { mutableListOf() }
                        for ((uid, info) in readMap) {
                            // A missing or non-numeric ts becomes 0.
                            val ts = ((info as? Map<*, *>)?.get("ts") as? Number)?.toLong() ?: 0L
                            val userId = uid as? String ?: continue
                            // Не добавляем себя
                            if (userId == myUserId) continue
                            // Не дублируем
                            if (receiptsForEvent.none { it.userId == userId }) {
                                val name = userId.split(":")[0].removePrefix("@")
                                receiptsForEvent.add(ReadReceipt(userId, name, ts))
                            }
                        }
                    }
                }
            }

            // ── Парсим timeline события ──
            roomData.timeline?.events?.forEach { event ->
                val content = event.content ?: return@forEach
                // Events without content were already skipped; each remaining event goes to at
                // most one branch and other types are ignored.
                when {
                    // Обычные сообщения — msgtype в content, тип события "m.room.message"
                    event.type == "m.room.message" && event.event_id != null -> {
                        // A missing msgtype is treated as plain text.
                        val msgtype = content["msgtype"] as? String ?: "m.text"
                        val relatesTo = content["m.relates_to"] as? Map<*, *>
                        val relType   = relatesTo?.get("rel_type") as? String
                        val relEventId = relatesTo?.get("event_id") as? String
                        // Редактирование заменяет предыдущее сообщение
                        if (relType == "m.replace" && relEventId != null) {
                            // An edit is applied only when the original is already cached and the
                            // editor is its sender. Otherwise it is dropped, and in either case it
                            // is never stored as a message of its own.
                            val newBody = (content["m.new_content"] as? Map<*, *>)?.get("body") as? String
                            if (newBody != null) {
                                val timeline = roomTimelines[roomId]
                                val idx = timeline?.indexOfFirst { it.eventId == relEventId } ?: -1
                                if (idx >= 0 && timeline != null && timeline[idx].sender == event.sender) {
                                    timeline[idx] = timeline[idx].copy(body = newBody, isEdited = true)
                                }
                            }
                            return@forEach
                        }
                        val body      = content["body"] as? String ?: ""
                        val sender    = event.sender ?: ""
                        val name      = sender.split(":")[0].removePrefix("@")
                        // A missing server timestamp becomes 0, which puts the message first when
                        // getMessages sorts.
                        val ts        = event.origin_server_ts ?: 0L
                        val isMine    = sender == myUserId
                        // Медиа
                        val mxcUrl     = content["url"] as? String
                        // mxc URLs are resolved to full download URLs. Images get imageUrl and
                        // file, audio and video get fileUrl; an unparseable mxc gives null.
                        val imageUrl   = if (msgtype == "m.image" && mxcUrl != null)
                            mxcToFullUrl(mxcUrl) else null
                        val fileUrl    = if (msgtype in listOf("m.file","m.audio","m.video") && mxcUrl != null)
                            mxcToFullUrl(mxcUrl) else null
                        // For media types the body holds the file name, so it also fills fileName.
                        val fileName   = if (msgtype in listOf("m.file","m.audio","m.video","m.image"))
                            content["body"] as? String else null
                        val fileInfo   = content["info"] as? Map<*, *>
                        val fileSize   = (fileInfo?.get("size") as? Number)?.toLong()
                        val mimeType   = fileInfo?.get("mimetype") as? String
                        // Reply
                        val inReplyTo  = (relatesTo?.get("m.in_reply_to") as? Map<*,*>)?.get("event_id") as? String
                        // The quoted text is looked up only among messages already cached for this
                        // room. If the original is not there, replyToEventId is set but the quoted
                        // body and sender stay null.
                        val replyToTimeline = if (inReplyTo != null) roomTimelines[roomId]?.firstOrNull { it.eventId == inReplyTo } else null
                        val replyBody     = replyToTimeline?.body
                        val replySenderName  = replyToTimeline?.senderName
                        // Forwarded — флаг m.forwarded в content
                        val isForwarded   = content["m.forwarded"] == true
                        // fromName хранится в m.forwarded_from
                        val forwardedFromName = content["m.forwarded_from"] as? String
                        // Silent message — флаг m.silent
                        val isSilent      = content["m.silent"] == true
                        // Voice message — m.audio с org.matrix.msc3245.voice
                        val isVoiceMessage = content["org.matrix.msc3245.voice"] != null ||
                                             content["m.voice"] == true
                        // Video circle
                        val isVideoCircle = content["m.video_circle"] == true
                        // Duration comes from info.duration in milliseconds, as
                        // uploadAndSendVoiceMessage sends it. The waveform keeps only numeric
                        // entries.
                        val audioDurationMs = (fileInfo?.get("duration") as? Number)?.toLong()
                        val msc1767Audio  = content["org.matrix.msc1767.audio"] as? Map<*,*>
                        val audioWaveform = (msc1767Audio?.get("waveform") as? List<*>)?.mapNotNull { (it as? Number)?.toInt() }
                        // Групповой звонок — имя комнаты
                        val groupCallRoom = (content["org.messio.group_call"] as? Map<*,*>)?.get("roomName") as? String

                        val msg = ChatMessage(
                            eventId     = event.event_id,
                            sender      = sender,
                            senderName  = name,
                            body        = body,
                            type        = msgtype,
                            timestamp   = ts,
                            isMine      = isMine,
                            imageUrl    = imageUrl,
                            fileUrl     = fileUrl,
                            fileName    = fileName,
                            fileSize    = fileSize,
                            fileMimeType = mimeType,
                            replyToBody       = replyBody,
                            replyToSender     = replySenderName,
                            replyToEventId    = inReplyTo,
                            isForwarded       = isForwarded,
                            forwardedFrom     = forwardedFromName,
                            isSilent          = isSilent,
                            isVoiceMessage    = isVoiceMessage,
                            isVideoCircle     = isVideoCircle,
                            audioDurationMs   = audioDurationMs,
                            waveform          = audioWaveform,
                            groupCallRoomName = groupCallRoom
                        )
                        // Dedup by eventId stops a message seen again in a later sync from being
                        // added twice.
                        val timeline = roomTimelines.getOrPut(roomId) { mutableListOf() }
                        if (timeline.none { it.eventId == event.event_id }) {
                            timeline.add(msg)
                        }
                        // The preview and time are updated for every message event processed,
                        // duplicates included, so the last one in the batch wins. For media the
                        // body is the file name, so that becomes the preview.
                        roomLastMsg[roomId]    = body to ts
                        roomLastSender[roomId] = name
                    }
                    // Реакции — m.reaction
                    event.type == "m.reaction" && event.content != null -> {
                        // Only m.annotation relations that have both a target and a key count, and
                        // reactions to messages that are not cached are dropped.
                        val relatesTo = content?.get("m.relates_to") as? Map<*,*>
                        if (relatesTo?.get("rel_type") as? String != "m.annotation") return@forEach
                        val targetEventId = relatesTo?.get("event_id") as? String ?: return@forEach
                        val emoji         = relatesTo?.get("key") as? String ?: return@forEach
                        val reactor       = event.sender ?: ""
                        val timeline = roomTimelines[roomId] ?: return@forEach
                        val idx = timeline.indexOfFirst { it.eventId == targetEventId }
                        if (idx < 0) return@forEach
                        val msg = timeline[idx]
                        // Each emoji maps to a list of reactor ids, and a repeat reaction from the
                        // same user is not added again.
                        val emojiList = msg.reactions[emoji]?.toMutableList() ?: mutableListOf()
                        if (!emojiList.contains(reactor)) emojiList.add(reactor)
                        timeline[idx] = msg.copy(reactions = msg.reactions + (emoji to emojiList))
                    }
                    // Удаление сообщений — m.room.redaction
                    event.type == "m.room.redaction" && event.content != null -> {
                        // The target id is read from content first and then from the event's
                        // top-level redacts field, and the target is removed from the cached
                        // timeline.
                        val redactedId = content?.get("redacts") as? String
                            ?: event.redacts ?: return@forEach
                        val timeline = roomTimelines[roomId] ?: return@forEach
                        timeline.removeAll { it.eventId == redactedId }
                    }
                    // Входящие звонки — m.call.invite
                    event.type == "m.call.invite" && event.content != null && event.event_id != null -> {
                        val sender    = event.sender ?: ""
                        val ts        = event.origin_server_ts ?: 0L
                        // Age is measured from the server timestamp. A missing ts counts as 0,
                        // which makes the age huge, so such an invite never rings.
                        val ageMs     = System.currentTimeMillis() - ts
                        val callerName= sender.split(":")[0].removePrefix("@")
                        val callType  = content?.get("type") as? String ?: "audio"
                        val isVideo   = callType == "video"
                        val isMine    = sender == myUserId

                        // Системное сообщение в timeline
                        val callLabel = if (isMine) {
                            if (isVideo) "📹 Исходящий видеозвонок" else "📞 Исходящий звонок"
                        } else {
                            if (isVideo) "📹 Входящий видеозвонок" else "📞 Входящий звонок"
                        }
                        val sysMsg = ChatMessage(
                            eventId    = event.event_id,
                            sender     = sender,
                            senderName = callerName,
                            body       = callLabel,
                            type       = "m.call.invite",
                            timestamp  = ts,
                            isMine     = isMine
                        )
                        // Adds the call notice once per event id, for both own and others'
                        // invites.
                        val timeline = roomTimelines.getOrPut(roomId) { mutableListOf() }
                        if (timeline.none { it.eventId == event.event_id }) timeline.add(sysMsg)

                        // Входящий звонок — запускаем уведомление (не свой, не дублируем, не старше 30 сек)
                        if (!isMine && event.event_id != lastCallEventId && ageMs < 30_000) {
                            // Rings only for invites from others that are not the last one rung
                            // and are under 30 s old. Only a single previous id is kept.
                            lastCallEventId = event.event_id
                            // The call id prefers livekit_room, then call_id, then a time-based
                            // name. It is both the roomName given to the UI and the id a later
                            // hangup or reject must carry to cancel it.
                            val callId = (content["livekit_room"] as? String)
                                ?: (content["call_id"] as? String)
                                ?: "call_${System.currentTimeMillis()}"
                            activeCallId = callId
                            // Emitted in a new coroutine so the synchronous sync pass does not
                            // wait on collectors.
                            scope.launch {
                                _incomingCallFlow.emit(
                                    IncomingCallData(
                                        roomName   = callId,
                                        callerName = callerName,
                                        isVideo    = isVideo
                                    )
                                )
                            }
                        }
                    }
                    // Отмена/завершение звонка — m.call.hangup, m.call.reject, m.call.answer
                    (event.type == "m.call.hangup" || event.type == "m.call.reject" || event.type == "m.call.answer")
                        && event.content != null -> {
                        val sender   = event.sender ?: ""
                        val sname    = sender.split(":")[0].removePrefix("@")
                        val ts       = event.origin_server_ts ?: 0L
                        val isMine   = sender == myUserId
                        // Системное сообщение в timeline
                        val label = when (event.type) {
                            "m.call.hangup" -> if (isMine) "📞 Звонок завершён" else "📞 Звонок отменён"
                            "m.call.reject" -> "📞 Звонок отклонён"
                            "m.call.answer" -> "📞 Звонок принят"
                            else            -> "📞 Звонок"
                        }
                        // The notice is added only when the event has an id, and it is
                        // deduplicated like the other notices.
                        if (event.event_id != null) {
                            val msg = ChatMessage(
                                eventId    = event.event_id,
                                sender     = sender,
                                senderName = sname,
                                body       = label,
                                type       = event.type ?: "m.call",
                                timestamp  = ts,
                                isMine     = isMine
                            )
                            val timeline = roomTimelines.getOrPut(roomId) { mutableListOf() }
                            if (timeline.none { it.eventId == event.event_id }) timeline.add(msg)
                        }
                        // Отменяем активный входящий звонок, если событие не старше 60 сек
                        val callId = content?.get("call_id") as? String
                        // Cancels only when call_id equals the ringing call and the event is under
                        // 60 s old; the event may come from any member. Clearing activeCallId
                        // makes the cancellation fire once.
                        if (activeCallId != null && callId == activeCallId &&
                            System.currentTimeMillis() - ts < 60_000) {
                            val cancelledCallId = activeCallId ?: ""
                            scope.launch { _callCancelledFlow.emit(cancelledCallId) }
                            activeCallId = null
                        }
                    }
                }
            }
        }

        // ── Приглашения — автоматически принимаем ──
        // Joined on the sync loop itself, so the room maps are never changed from two threads.
        resp.rooms?.invite?.forEach { (roomId, _) ->
            try {
                // The join is awaited before the placeholder name, the first 8 characters of the
                // id, and the empty timeline are set. A failed join is swallowed and leaves the
                // room untouched until a later sync lists the invite again.
                matrixApi.joinRoom(roomId)
                // Инициализируем пустой таймлайн
                if (!roomNames.containsKey(roomId)) roomNames[roomId] = roomId.take(8)
                roomTimelines.getOrPut(roomId) { mutableListOf() }
                // Emitted per invite so the room appears at once; the caller of
                // processSyncResponse emits again afterwards.
                emitRooms()
            } catch (_: Exception) {}
        }

        // ── Удалённые комнаты — очищаем данные ──
        resp.rooms?.leave?.forEach { (roomId, _) ->
            roomNames.remove(roomId)
            // Left rooms lose the per-room entries cleared here; drafts, pinned ids and typing
            // names are not touched.
            roomAvatars.remove(roomId)
            roomMembers.remove(roomId)
            roomDirect.remove(roomId)
            roomAutoDelete.remove(roomId)
            roomLastMsg.remove(roomId)
            roomLastSender.remove(roomId)
            roomUnread.remove(roomId)
            roomTimelines.remove(roomId)
            roomReadReceipts.remove(roomId)
        }
    }

    /**
     * The shown rooms are the union of three key sets, so a room appears if it has a name, a last
     * message or a member count. Missing values get defaults, and with ts 0 a room without
     * messages sorts last.
     */
    private fun emitRooms() {
        // Emit rooms sorted by last message timestamp, newest first
        val allRoomIds = (roomNames.keys + roomLastMsg.keys + roomMembers.keys).toSet()
        val roomList = allRoomIds.map { roomId ->
            val lastMsg  = roomLastMsg[roomId]
            ChatRoom(
                roomId             = roomId,
                name               = roomNames[roomId] ?: roomId.take(8),
                avatarMxc          = roomAvatars[roomId]?.let { mxcToUrl(it) },
                lastMessage        = lastMsg?.first ?: "",
                lastMessageSender  = roomLastSender[roomId] ?: "",
                lastMessageTs      = lastMsg?.second ?: 0L,
                unreadCount        = roomUnread[roomId] ?: 0,
                memberCount        = roomMembers[roomId] ?: 0,
                isDirect           = roomDirect[roomId] ?: false,
                autoDeleteSeconds  = roomAutoDelete[roomId] ?: 0
            )
        }.sortedByDescending { it.lastMessageTs }
        _rooms.value = roomList
        // All ids are emitted in one launched coroutine, so this method returns at once.
        scope.launch { allRoomIds.forEach { _messagesUpdate.emit(it) } }
    }

    /**
     * Returns a sorted copy in which only the user's own messages get read state. An own message
     * counts as read if it has receipts of its own, or if any event with receipts is a cached
     * message with a timestamp at or after it; receipts on uncached events do not count. For
     * example, with own messages at ts 100 and 200, a receipt on a message at 250 marks both read,
     * while a receipt only on the 100 message marks just that one. readBy lists only direct
     * receipts.
     */
    fun getMessages(roomId: String): List<ChatMessage> {
        val sorted = roomTimelines[roomId]?.sortedBy { it.timestamp } ?: emptyList()
        val allReceipts: Map<String, List<ReadReceipt>> = roomReadReceipts[roomId] ?: emptyMap()
        val independentReadIds = allReceipts.keys.toSet()
        return sorted.map { msg ->
            if (!msg.isMine) msg
            else {
                val receipts = allReceipts[msg.eventId] ?: emptyList()
                // isRead = true если receipt прямой, или receipt на более позднее сообщение
                val isRead = receipts.isNotEmpty() || independentReadIds.any { rid ->
                    val readMsg = sorted.firstOrNull { m -> m.eventId == rid }
                    readMsg != null && readMsg.timestamp >= msg.timestamp
                }
                msg.copy(isRead = isRead, readBy = receipts)
            }
        }
    }

    // Отправляем read receipt серверу
    suspend fun sendReadReceipt(roomId: String, eventId: String) {
        try {
            // Errors are swallowed and the local receipt cache is not changed; own receipts are
            // also skipped when they come back through sync.
            matrixApi.sendReadReceipt(roomId, eventId, emptyMap())
        } catch (_: Exception) {}
    }

    // ── Reply to message ──
    suspend fun replyToMessage(roomId: String, originalEventId: String, originalBody: String, replyText: String) {
        // The quoted text shown later is rebuilt from the cached original when this event comes
        // back through sync.
        val txnId = UUID.randomUUID().toString()
        val content = mapOf(
            "msgtype"    to "m.text",
            "body"       to replyText,
            "m.relates_to" to mapOf("m.in_reply_to" to mapOf("event_id" to originalEventId))
        )
        matrixApi.sendEvent(roomId, txnId, content)
    }

    // ── Edit message ──
    suspend fun editMessage(roomId: String, originalEventId: String, newBody: String) {
        // The fallback body gets a "* " prefix. The sync handler applies m.new_content.body to the
        // original only when the editor is its sender.
        val txnId = UUID.randomUUID().toString()
        val content = mapOf(
            "msgtype"    to "m.text",
            "body"       to "* $newBody",
            "m.new_content" to mapOf("msgtype" to "m.text", "body" to newBody),
            "m.relates_to"  to mapOf("rel_type" to "m.replace", "event_id" to originalEventId)
        )
        matrixApi.sendEvent(roomId, txnId, content)
    }

    // ── Redact (delete) message ──
    suspend fun redactMessage(roomId: String, eventId: String) {
        // The local copy is removed only after redactEvent returns. If that call throws, the
        // exception reaches the caller and the cache is left as it was.
        val txnId = UUID.randomUUID().toString()
        matrixApi.redactEvent(roomId, eventId, txnId, mapOf("reason" to "deleted"))
        // Удаляем из локального кэша
        roomTimelines[roomId]?.removeAll { it.eventId == eventId }
    }

    // ── Pin message ──
    suspend fun pinMessage(roomId: String, eventId: String) {
        try {
            // Reads the current pins from room state and appends the id if it is absent, keeping
            // the order. Errors are swallowed, and roomPinnedEvents changes only through sync.
            val state = matrixApi.getRoomState(roomId)
            val currentPins = (state.firstOrNull { it.type == "m.room.pinned_events" }
                ?.content?.get("pinned") as? List<*>)?.filterIsInstance<String>() ?: emptyList()
            val pinned = if (!currentPins.contains(eventId)) currentPins + eventId else currentPins
            matrixApi.setPinnedEvents(roomId, mapOf("pinned" to pinned))
        } catch (_: Exception) {}
    }

    // ── Forward message ──
    // senderName — имя отправителя оригинального сообщения
    suspend fun forwardMessage(fromRoomId: String, toRoomId: String, body: String, senderName: String = "") {
        val txnId = UUID.randomUUID().toString()
        val content = mutableMapOf<String, Any>(
            "msgtype"          to "m.text",
            "body"             to body,
            "m.forwarded"      to true
        )
        // m.forwarded_from is added only for a non-blank name; the sync parser reads both
        // forwarded keys back.
        if (senderName.isNotBlank()) content["m.forwarded_from"] = senderName
        matrixApi.sendMessage(toRoomId, txnId, content)
    }

    // ── Delete room ──
    suspend fun deleteRoom(roomId: String) {
        // The caches are cleared only after leaveRoom succeeds. If it throws, nothing is removed
        // and the exception reaches the caller.
        matrixApi.leaveRoom(roomId)
        roomTimelines.remove(roomId)
        roomNames.remove(roomId)
        roomAvatars.remove(roomId)
        roomMembers.remove(roomId)
        roomLastMsg.remove(roomId)
        roomLastSender.remove(roomId)
        roomUnread.remove(roomId)
        roomDirect.remove(roomId)
        roomReadReceipts.remove(roomId)
        emitRooms()
    }

    // ── Send reaction ──
    suspend fun sendReaction(roomId: String, eventId: String, emoji: String) {
        // The reaction shows up locally only when its event comes back through sync and its target
        // message is cached.
        val txnId = UUID.randomUUID().toString()
        matrixApi.sendReaction(
            roomId = roomId,
            txnId = txnId,
            body = mapOf(
                "m.relates_to" to mapOf(
                    "rel_type" to "m.annotation",
                    "event_id" to eventId,
                    "key"      to emoji
                )
            )
        )
    }

    // ── Send text message ──
    suspend fun sendTextMessage(roomId: String, text: String) {
        // A fresh random txnId per call, so each call is a separate send.
        val txnId = UUID.randomUUID().toString()
        val content = mapOf(
            "msgtype" to "m.text",
            "body"    to text
        )
        matrixApi.sendMessage(roomId, txnId, content)
    }

    // ── Upload + send media ──
    suspend fun uploadAndSendMedia(
        roomId: String,
        fileBytes: ByteArray,
        fileName: String,
        mimeType: String,
        msgtype: String = "m.file",
        onProgress: ((Long, Long) -> Unit)? = null
    ) {
        // A mimeType that cannot be parsed gives a null media type, so the body is sent with no
        // content type.
        val mediaType = mimeType.toMediaTypeOrNull()
        val body = fileBytes.toRequestBody(mediaType)

        // Обёртка с отслеживанием прогресса
        val requestBody: RequestBody = if (onProgress != null) {
            object : RequestBody() {
                override fun contentType() = body.contentType()
                override fun contentLength() = body.contentLength()
                /**
                 * Type and length are forwarded, and bytes are counted as they reach the real
                 * sink, with onProgress(written, total) called on the writing thread after each
                 * chunk. The flush pushes the buffered tail through the counter, so the final
                 * report reaches total.
                 */
                override fun writeTo(sink: BufferedSink) {
                    val total = contentLength()
                    var written = 0L
                    val countingSink = object : ForwardingSink(sink) {
                        override fun write(source: Buffer, byteCount: Long) {
                            super.write(source, byteCount)
                            written += byteCount
                            onProgress(written, total)
                        }
                    }.buffer()
                    body.writeTo(countingSink)
                    countingSink.flush()
                }
            }
        } else {
            body
        }

        // Uploads first; the returned content_uri is the mxc URL the message points to. If the
        // upload throws, no message is sent.
        val uploadResp = matrixApi.uploadMedia(requestBody, fileName, mimeType)
        val mxcUrl = uploadResp.content_uri

        val txnId = UUID.randomUUID().toString()
        // size is the byte count of the uploaded array, and the parser reads url, info.size and
        // info.mimetype back into fileUrl, fileSize and fileMimeType.
        val content = mutableMapOf<String, Any?>(
            "msgtype"  to msgtype,
            "body"     to fileName,
            "url"      to mxcUrl,
            "info"     to mapOf(
                "mimetype" to mimeType,
                "size"     to fileBytes.size
            )
        )
        matrixApi.sendMessage(roomId, txnId, content)
    }

    // ── Send call invite event ──
    suspend fun sendCallInvite(roomId: String, livekitRoom: String, isVideo: Boolean) {
        val txnId = UUID.randomUUID().toString()
        // The same room name goes into both call_id and livekit_room, so the receiver's call id
        // matches the call_id that hangup and reject events carry.
        val content = mapOf(
            "call_id"     to livekitRoom,
            "livekit_room" to livekitRoom,
            "type"        to if (isVideo) "video" else "audio",
            "version"     to 1,
            "lifetime"    to 60000
        )
        matrixApi.sendTypedEvent(roomId, "m.call.invite", txnId, content)
    }

    // ── Send call hangup ──
    suspend fun sendCallHangup(roomId: String, callId: String) {
        val txnId = UUID.randomUUID().toString()
        // callId must be the call_id used in the invite for the other side's ringing to be
        // cancelled.
        matrixApi.sendTypedEvent(roomId, "m.call.hangup", txnId, mapOf(
            "call_id" to callId,
            "version" to 1
        ))
    }

    // ── Set typing ──
    suspend fun setTyping(roomId: String, typing: Boolean) {
        val userId = myUserId ?: return  // Не шлём запрос если userId неизвестен
        // timeout 4000 asks the server to drop the typing state after 4 s unless it is sent again.
        matrixApi.setTyping(roomId, userId, mapOf("typing" to typing, "timeout" to 4000))
    }

    // Создаём или находим DM-комнату с пользователем
    suspend fun createDmRoom(matrixUserId: String): String? {
        // Localpart собеседника в нижнем регистре
        val targetLocal = matrixUserId.split(":")[0].removePrefix("@").lowercase()
        // Candidates are rooms with at most two members that are flagged direct or have exactly
        // two members, so rooms with 0 or 1 members count only if flagged.
        val directRooms = rooms.value.filter { it.memberCount <= 2 && (it.isDirect || it.memberCount == 2) }
        // Matches first by room name equal to the target localpart, ignoring case, and then by
        // member list, one request per room until a match. For example, "@Bob:host" gives "bob",
        // which matches a room named "Bob".
        val existing = directRooms.firstOrNull { room ->
            // 1. По сохранённому имени комнаты
            val roomName = room.name.lowercase()
            if (roomName == targetLocal) return@firstOrNull true
            // 2. По списку участников
            try {
                // getRoomMemberList catches its own errors and returns an empty list, so a failed
                // fetch simply gives no match.
                val memberList = getRoomMemberList(room.roomId)
                memberList.filter { it.first != myUserId }.any { (memberId, displayName) ->
                    val memberLocal = memberId.split(":")[0].removePrefix("@").lowercase()
                    memberLocal == targetLocal || displayName.lowercase() == targetLocal
                }
            } catch (e: Exception) { false }
        }
        if (existing != null) return existing.roomId

        val content = mapOf(
            "is_direct" to true,
            "invite"    to listOf(matrixUserId),
            "preset"    to "trusted_private_chat"
        )
        // When no room matches, a new one is created with the user invited. On success the caches
        // are seeded with the localpart as name, 2 members and the direct flag so the room shows
        // at once. Returns null on failure or when room_id is missing.
        return try {
            val resp = matrixApi.createRoom(content)
            val roomId = resp.room_id ?: return null
            // Сразу записываем имя собеседника как имя комнаты
            val displayName = matrixUserId.split(":")[0].removePrefix("@")
            roomNames[roomId] = displayName
            roomMembers[roomId] = 2
            roomDirect[roomId] = true
            roomTimelines[roomId] = mutableListOf()
            emitRooms()
            roomId
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    // Создаём групповую комнату
    suspend fun createGroupRoom(name: String, inviteUserIds: List<String>): String? {
        val content = mutableMapOf<String, Any>(
            "name"   to name,
            "preset" to "private_chat",
            "invite" to inviteUserIds
        )
        return try {
            val resp = matrixApi.createRoom(content)
            val roomId = resp.room_id ?: return null
            roomNames[roomId] = name
            // The member count is seeded as invitees plus the user before anyone joins; a later
            // sync summary replaces it.
            roomMembers[roomId] = inviteUserIds.size + 1
            roomDirect[roomId] = false
            roomTimelines[roomId] = mutableListOf()
            emitRooms()
            roomId
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    // Список участников комнаты
    suspend fun getRoomMemberList(roomId: String): List<Pair<String, String>> { // userId to displayName
        // Only joined members. The user id comes from state_key or else sender, and the name from
        // displayname or else localpart. Any error gives an empty list.
        return try {
            val resp = matrixApi.getRoomMembers(roomId)
            resp.chunk?.filter { ev ->
                ev.type == "m.room.member" &&
                (ev.content?.get("membership") as? String) == "join"
            }?.map { ev ->
                val userId = ev.state_key ?: ev.sender ?: ""
                val name = ev.content?.get("displayname") as? String
                    ?: userId.split(":")[0].removePrefix("@")
                userId to name
            } ?: emptyList()
        } catch (e: Exception) { e.printStackTrace(); emptyList() }
    }

    // Получаем создателя комнаты из m.room.create
    suspend fun getRoomCreator(roomId: String): String? {
        // The creator field of m.room.create, or else that event's sender. Null on error or when
        // there is no create event.
        return try {
            val state = matrixApi.getRoomState(roomId)
            val createEvent = state.firstOrNull { it.type == "m.room.create" }
            (createEvent?.content?.get("creator") as? String) ?: createEvent?.sender
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    // Пригласить пользователя
    suspend fun inviteUser(roomId: String, matrixUserId: String) {
        // Failures reach the caller, and nothing local changes.
        matrixApi.invite(roomId, mapOf("user_id" to matrixUserId))
    }

    // Исключить пользователя
    suspend fun kickUser(roomId: String, userId: String, reason: String = "") {
        // The reason defaults to an empty string and is sent as it is.
        matrixApi.kickUser(roomId, mapOf("user_id" to userId, "reason" to reason))
    }

    // Переименовать комнату
    suspend fun setRoomName(roomId: String, name: String) {
        // The local name is set only after the server call succeeds, and the list re-emits without
        // waiting for sync.
        matrixApi.setRoomName(roomId, mapOf("name" to name))
        roomNames[roomId] = name
        emitRooms()
    }

    // Установить авто-удаление сообщений в комнате (0 = выключено)
    suspend fun setAutoDelete(roomId: String, seconds: Int) {
        // max_lifetime is in seconds, as the sync parser reads it back, and 0 means off. The local
        // value is set only after the call succeeds.
        matrixApi.setRoomState(roomId, "m.room.retention",
            mapOf("max_lifetime" to seconds))
        roomAutoDelete[roomId] = seconds
        emitRooms()
    }

    fun getAutoDeleteSeconds(roomId: String): Int = roomAutoDelete[roomId] ?: 0

    // Преобразуем mxc:// URI в URL миниатюры аватара (48x48) через v1 media API.
    fun mxcToUrl(mxc: String): String? {
        if (!mxc.startsWith("mxc://")) return null
        val withoutScheme = mxc.removePrefix("mxc://")
        val parts = withoutScheme.split("/", limit = 2)
        if (parts.size < 2) return null
        val (serverName, mediaId) = parts
        return "${BuildConfig.MATRIX_HOMESERVER_URL}/_matrix/client/v1/media/thumbnail/$serverName/$mediaId?width=48&height=48&method=crop"
    }

    // Полный URL для скачивания файла (не thumbnail)
    fun mxcToFullUrl(mxc: String): String? {
        // Same parsing as mxcToUrl, but it builds the full download endpoint with no size
        // parameters.
        if (!mxc.startsWith("mxc://")) return null
        val withoutScheme = mxc.removePrefix("mxc://")
        val parts = withoutScheme.split("/", limit = 2)
        if (parts.size < 2) return null
        val (serverName, mediaId) = parts
        return "${BuildConfig.MATRIX_HOMESERVER_URL}/_matrix/client/v1/media/download/$serverName/$mediaId"
    }

    // ── Черновики ──────────────────────────────────────────────────────────
    // Сохраняем черновик сообщения для комнаты
    fun saveDraft(roomId: String, text: String) {
        // Blank text, whitespace only included, deletes the draft, so getDraft returns "" and
        // getDrafts leaves the room out.
        if (text.isBlank()) drafts.remove(roomId)
        else drafts[roomId] = text
    }

    // Получаем черновик для комнаты (пусто если нет)
    fun getDraft(roomId: String): String = drafts[roomId] ?: ""

    // Все черновики (для отображения в списке чатов)
    fun getDrafts(): Map<String, String> = drafts.toMap()

    // ID закреплённых сообщений комнаты
    fun getPinnedEventIds(roomId: String): List<String> = roomPinnedEvents[roomId] ?: emptyList()

    // Получить само ChatMessage закреплённого сообщения (последнее из списка)
    fun getPinnedMessage(roomId: String): ChatMessage? {
        // Uses the last id in the pinned list. Null when nothing is pinned or when that message is
        // not in the cached timeline.
        val eventId = roomPinnedEvents[roomId]?.lastOrNull() ?: return null
        return roomTimelines[roomId]?.find { it.eventId == eventId }
    }

    // Typing — имена печатающих
    fun getTypingUsers(roomId: String): List<String> =
        _typingUsers.value[roomId] ?: emptyList()

    // ── Тихие сообщения ──────────────────────────────────────────────────────
    // Отправить сообщение без звука (m.silent: true)
    suspend fun sendSilentTextMessage(roomId: String, text: String) {
        val txnId = UUID.randomUUID().toString()
        // Same payload as sendTextMessage plus m.silent, which the sync parser reads back as
        // isSilent.
        matrixApi.sendMessage(roomId, txnId, mapOf(
            "msgtype" to "m.text", "body" to text,
            "m.silent" to true
        ))
    }

    // ── Голосовые сообщения ───────────────────────────────────────────────────
    // Загружаем голосовое сообщение (AAC)
    suspend fun uploadAndSendVoiceMessage(
        roomId: String,
        fileBytes: ByteArray,
        durationMs: Long,
        waveform: List<Int> = emptyList(),
        onProgress: ((Long, Long) -> Unit)? = null
    ) {
        // The file name is built from the current time in ms. The duration goes both into info and
        // into the waveform block, and the parser reads info.duration and the waveform from there.
        val fileName = "voice_${System.currentTimeMillis()}.aac"
        val mimeType = "audio/aac"
        val mediaType = mimeType.toMediaTypeOrNull()
        val body = fileBytes.toRequestBody(mediaType)
        // Обёртка с отслеживанием прогресса
        val requestBody = if (onProgress != null) object : RequestBody() {
            override fun contentType() = body.contentType()
            override fun contentLength() = body.contentLength()
            // Same counting wrapper as in uploadAndSendMedia, with onProgress called on the
            // writing thread.
            override fun writeTo(sink: BufferedSink) {
                val total = contentLength()
                var written = 0L
                val countingSink = object : ForwardingSink(sink) {
                    override fun write(source: Buffer, byteCount: Long) {
                        super.write(source, byteCount)
                        written += byteCount
                        onProgress(written, total)
                    }
                }.buffer()
                body.writeTo(countingSink)
                countingSink.flush()
            }
        } else body
        // A failed upload throws before any message is sent.
        val uploadResp = matrixApi.uploadMedia(requestBody, fileName, mimeType)
        val txnId = UUID.randomUUID().toString()
        val content = mutableMapOf<String, Any?>(
            "msgtype"  to "m.audio",
            "body"     to fileName,
            "url"      to uploadResp.content_uri,
            "info"     to mapOf("mimetype" to mimeType, "size" to fileBytes.size,
                                 "duration" to durationMs),
            // MSC3245 — превращает m.audio в голосовое сообщение
            "org.matrix.msc3245.voice" to emptyMap<String, Any>(),
            "m.voice" to true,
            // MSC1767 Extensible Events — аудиоформат с waveform
            "org.matrix.msc1767.audio" to mapOf(
                "duration"  to durationMs,
                "waveform"  to waveform
            )
        )
        matrixApi.sendMessage(roomId, txnId, content)
    }

    // ── Видео-кружки ──────────────────────────────────────────────────────────
    // Загружаем видео-кружок (m.video с флагом m.video_circle)
    suspend fun uploadAndSendVideoCircle(
        roomId: String,
        fileBytes: ByteArray,
        fileName: String,
        mimeType: String = "video/mp4",
        onProgress: ((Long, Long) -> Unit)? = null
    ) {
        // mimeType defaults to video/mp4 and the same upload-then-send order applies.
        // m.video_circle is set so the parser marks the message as isVideoCircle.
        val mediaType = mimeType.toMediaTypeOrNull()
        val body = fileBytes.toRequestBody(mediaType)
        // Обёртка с отслеживанием прогресса
        val requestBody = if (onProgress != null) object : RequestBody() {
            override fun contentType() = body.contentType()
            override fun contentLength() = body.contentLength()
            override fun writeTo(sink: BufferedSink) {
                val total = contentLength()
                var written = 0L
                val countingSink = object : ForwardingSink(sink) {
                    override fun write(source: Buffer, byteCount: Long) {
                        super.write(source, byteCount)
                        written += byteCount
                        onProgress(written, total)
                    }
                }.buffer()
                body.writeTo(countingSink)
                countingSink.flush()
            }
        } else body
        val uploadResp = matrixApi.uploadMedia(requestBody, fileName, mimeType)
        val txnId = UUID.randomUUID().toString()
        val content = mutableMapOf<String, Any?>(
            "msgtype"       to "m.video",
            "body"          to fileName,
            "url"           to uploadResp.content_uri,
            "m.video_circle" to true,
            "info"          to mapOf("mimetype" to mimeType, "size" to fileBytes.size)
        )
        matrixApi.sendMessage(roomId, txnId, content)
    }

}

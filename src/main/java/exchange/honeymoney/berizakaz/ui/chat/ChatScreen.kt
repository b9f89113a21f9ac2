/*
 * Runs the chat screen of one room: it collects the view model's state, keeps the screen's own UI
 * state in remembered holders, and hands most of both to ChatScreenContent to lay out the header
 * actions, the history and the composer. The overlays are drawn here, each while its holder is
 * set: the message action sheet, the forward sheet, the full-size image, and the schedule, poll
 * and GIF dialogs. Their callbacks write back into those holders or call the view model. Camera,
 * gallery, file and video-circle picks all go through sendPicked, which reads the file and passes
 * it to sendMedia or sendVideoCircle. Two effects tie the text field and the message count to the
 * view model, and one clean-up effect stops the typing signal and releases the recorder when the
 * screen leaves.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import exchange.honeymoney.berizakaz.data.repository.ChatMessage
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The reactions offered in a message's action sheet. */
private val QuickReactions = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

/**
 * The chat of one room: header (name, typing, presence or members; a tap opens the room's info),
 * call buttons, the history, and the composer with attachments, voice, reply/edit and scheduling.
 * A long press on a message opens its actions: react, reply, edit, copy, forward, pin, delete.
 * The view model reads the room id from the route itself; roomId here is for the group call.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    roomId: String,
    onBack: () -> Unit,
    onChatInfo: () -> Unit,
    onUserProfile: (String) -> Unit,
    onCall: (roomName: String, callerName: String, isVideo: Boolean) -> Unit,
    onGroupCall: (matrixRoomId: String, displayName: String) -> Unit,
    viewModel: ChatViewModel = hiltViewModel()
) {
    // The State object is passed on as is, not unwrapped, so each child reads value itself and
    // recomposes on its own when the part it reads changes.
    val state = viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val clipboard = LocalClipboardManager.current
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    val showPinnedBanner = remember { mutableStateOf(true) }
    val isRecordingVoice = remember { mutableStateOf(false) }
    // mutableLongStateOf holds the raw long without boxing it on every write.
    val voiceRecordStartTime = remember { mutableLongStateOf(0L) }
    // The recorder is kept in this scope rather than in a child so that the clean-up effect below
    // can still reach it and release it when the screen leaves mid-recording.
    val mediaRecorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val voiceFile = remember { mutableStateOf<File?>(null) }
    val selectedMessage = remember { mutableStateOf<ChatMessage?>(null) }
    val showFullImage = remember { mutableStateOf<String?>(null) }
    // Starts from the room's saved draft.
    val inputText = remember { mutableStateOf(viewModel.state.value.draftText) }
    val scheduledTime = remember { mutableStateOf<Long?>(null) }
    val showAttachMenu = remember { mutableStateOf(false) }
    // The permission is checked once, at first composition; after that only the launcher's result
    // changes the flag.
    val hasAudioPermission = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        )
    }
    val showSchedulePicker = remember { mutableStateOf(false) }
    // The attach menu must store the target Uri here before it launches cameraLauncher, since
    // TakePicture only reports a Boolean.
    val cameraUri = remember { mutableStateOf<Uri?>(null) }
    val showPollDialog = remember { mutableStateOf(false) }
    val showGifPicker = remember { mutableStateOf(false) }
    // The message chosen for forwarding; the forward sheet is open while it is set.
    val forwardingMessage = remember { mutableStateOf<ChatMessage?>(null) }

    // The result overwrites the flag, so a denial also sets it back to false.
    val audioPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasAudioPermission.value = granted
    }
    // The camera writes into cameraUri (set by the attach menu) and reports only success.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = cameraUri.value
        // If the user cancels, saved is false and nothing is sent; the file written at the Uri is
        // not touched here.
        if (saved && uri != null) sendPicked(coroutineScope, context, uri, "image/jpeg", viewModel::sendMedia)
    }
    // GetContent returns null when the picker is closed without a choice. "image/jpeg" is used
    // only if the resolver reports no type for the picked item.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) sendPicked(coroutineScope, context, uri, "image/jpeg", viewModel::sendMedia)
    }
    // OpenDocument can return any kind of file, so the fallback type is the generic binary one.
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) sendPicked(coroutineScope, context, uri, "application/octet-stream", viewModel::sendMedia)
    }
    // This picker goes to sendVideoCircle instead of sendMedia; otherwise it works like the
    // gallery picker.
    val videoCircleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) sendPicked(coroutineScope, context, uri, "video/mp4", viewModel::sendVideoCircle)
    }

    // Each new message scrolls the list to the end and moves the read receipt to it.
    val messageCount = remember { derivedStateOf { state.value.messages.size } }
    // The key is the size alone, so edits or reactions that keep the count the same do not scroll.
    // A new count cancels the running effect and starts a fresh scroll. The effect also runs once
    // at first composition.
    LaunchedEffect(messageCount.value) {
        scrollToLastMessage(listState, messageCount)
        viewModel.markAsRead()
    }
    // Every edit of the text (not the draft it starts from) is kept as the room's draft and
    // announced as typing while the field holds text.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so this collector lives as long as the screen. snapshotFlow
        // emits the current value first, and drop(1) throws that away, so opening the room neither
        // re-saves the draft nor sends a typing signal.
        snapshotFlow { inputText.value }.drop(1).collect { text ->
            viewModel.saveDraft(text)
            // Whitespace-only text counts as blank, so typing only spaces sends false.
            viewModel.sendTypingIndicator(text.isNotBlank())
        }
    }
    // On leaving, the typing flag is cleared, so the other members are not left seeing it.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.sendTypingIndicator(false)
            mediaRecorder.value?.release()
            // Clearing the holder after release leaves no released recorder in it for later code
            // to touch.
            mediaRecorder.value = null
        }
    }

    // ChatScreenTopBarActions returns an extension lambda on the actions row, and invoke(this)
    // runs it with the app bar's RowScope.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ChatScreenTitle(onChatInfo, state) },
                navigationIcon = { ChatScreenNavIcon(onBack) },
                actions = { ChatScreenTopBarActions(onGroupCall, roomId, state, viewModel, onCall).invoke(this) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface,
                    titleContentColor = TextPrimary,
                    actionIconContentColor = TextPrimary
                )
            )
        },
        containerColor = DarkBackground
    ) { padding ->
        ChatScreenContent(
            padding, state, coroutineScope, listState, haptic, viewModel, onUserProfile, onGroupCall, roomId,
            audioPermissionLauncher, context, showPinnedBanner, isRecordingVoice, voiceRecordStartTime,
            mediaRecorder, voiceFile, selectedMessage, showFullImage, inputText, scheduledTime, showAttachMenu,
            hasAudioPermission, showSchedulePicker, cameraLauncher, galleryLauncher, fileLauncher,
            videoCircleLauncher, cameraUri, showPollDialog, showGifPicker
        )
    }

    // The sheet exists only while a message is selected. Every action sets the selection back to
    // null first, which removes the sheet at the next composition; the captured message value
    // stays usable in the action's lambda.
    selectedMessage.value?.let { message ->
        ModalBottomSheet(onDismissRequest = { selectedMessage.value = null }, containerColor = DarkSurface) {
            val close = { selectedMessage.value = null }
            Column(modifier = Modifier.padding(bottom = 24.dp)) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Each emoji closes the sheet and sends that emoji as a reaction to the
                    // selected message through SendReactionAction.
                    QuickReactions.forEach { emoji ->
                        Text(
                            text = emoji,
                            modifier = Modifier
                                .clickable {
                                    close()
                                    SendReactionAction(viewModel, message).invoke(emoji)
                                }
                                .padding(6.dp),
                            fontSize = 26.sp
                        )
                    }
                }
                MessageActionRow(Icons.AutoMirrored.Filled.Reply, "Ответить") {
                    close()
                    // ReplyAction is built around the selected message, so the reply target is
                    // fixed at the moment of the tap.
                    ReplyAction(viewModel, message).invoke()
                }
                // Only my own text messages can be edited; the text goes into the field.
                if (message.isMine && message.type == "m.text") {
                    MessageActionRow(Icons.Default.Edit, "Редактировать") {
                        close()
                        // Setting inputText here also passes through the text collector above, so
                        // the message body is saved as the draft and a typing signal is sent. For
                        // example, editing "привет" stores "привет" as the room's draft.
                        viewModel.setEditing(message)
                        inputText.value = message.body
                    }
                }
                MessageActionRow(Icons.Default.ContentCopy, "Копировать") {
                    close()
                    // Only the body string is copied, for every message type, so a non-text
                    // message copies whatever its body holds.
                    clipboard.setText(AnnotatedString(message.body))
                }
                MessageActionRow(Icons.AutoMirrored.Filled.Forward, "Переслать") {
                    close()
                    // Setting this opens the forward sheet below; the action sheet itself has
                    // already been closed.
                    forwardingMessage.value = message
                }
                MessageActionRow(Icons.Default.PushPin, "Закрепить") {
                    close()
                    // Pinning and deleting go by eventId, so the view model needs the event's id,
                    // not its position in the list.
                    viewModel.pinMessage(message.eventId)
                }
                MessageActionRow(Icons.Default.Delete, "Удалить", DangerRed) {
                    close()
                    viewModel.deleteMessage(message.eventId)
                }
            }
        }
    }

    // searchQuery and selectedRooms are remembered inside this block. They are dropped when
    // forwardingMessage returns to null, so each opening of the sheet starts with an empty search
    // and no selection.
    forwardingMessage.value?.let { message ->
        val searchQuery = remember { mutableStateOf("") }
        val selectedRooms = remember { mutableStateListOf<ChatRoom>() }
        // Rooms come from the view model's state at each recomposition, so the lists follow any
        // room updates while the sheet is open.
        val rooms = state.value.rooms
        ModalBottomSheet(onDismissRequest = { forwardingMessage.value = null }, containerColor = DarkSurface) {
            // recentRooms is the first eight rooms in state order. The filter trims the query and
            // ignores case, and an empty query matches every room because any name contains "".
            // For example, the query " kit " becomes "kit" and matches "Kitchen".
            ForwardSheetContent(
                recentRooms = rooms.take(8),
                filteredRooms = rooms.filter { it.name.contains(searchQuery.value.trim(), ignoreCase = true) },
                selectedRooms = selectedRooms,
                onForward = { targets ->
                    targets.forEach { viewModel.forwardMessage(message.body, it.roomId, message.senderName) }
                    forwardingMessage.value = null
                },
                onDismiss = { forwardingMessage.value = null },
                searchQuery = searchQuery,
            )
        }
    }

    // usePlatformDefaultWidth = false lets the black box cover the whole screen instead of the
    // dialog's default width. A tap anywhere on it closes the viewer, as the close button does.
    showFullImage.value?.let { url ->
        Dialog(
            onDismissRequest = { showFullImage.value = null },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .clickable { showFullImage.value = null },
                contentAlignment = Alignment.Center
            ) {
                // ContentScale.Fit with full width keeps the whole image visible at its own aspect
                // ratio.
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit
                )
                IconButton(
                    onClick = { showFullImage.value = null },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                ) {
                    Icon(Icons.Default.Close, contentDescription = "Закрыть", tint = Color.White)
                }
            }
        }
    }

    // The chosen epoch-millisecond time goes into scheduledTime, which ChatScreenContent reads
    // when sending; the dialog closes once a time is picked.
    if (showSchedulePicker.value) {
        SchedulePickerDialog(
            onDismiss = { showSchedulePicker.value = false },
            onPicked = {
                scheduledTime.value = it
                showSchedulePicker.value = false
            }
        )
    }

    if (showPollDialog.value) {
        // The dialog only enables its button with a non-blank question and at least two filled
        // answers, so createPoll receives input that has already passed those checks.
        PollDialog(
            onDismiss = { showPollDialog.value = false },
            onCreate = { question, options, isAnonymous, isMultipleChoice ->
                viewModel.createPoll(question, options, isAnonymous, isMultipleChoice)
                showPollDialog.value = false
            }
        )
    }

    if (showGifPicker.value) {
        GifPickerDialog(
            onDismiss = { showGifPicker.value = false },
            onPick = { gif ->
                viewModel.sendMessage(gif.url)
                showGifPicker.value = false
            }
        )
    }
}

/**
 * Reads a picked file whole (off the main thread) and hands it on with its name and type. The type
 * falls back to fallbackType when the content resolver does not know it: each picker asks for one
 * kind of file.
 */
private fun sendPicked(
    scope: CoroutineScope,
    context: Context,
    uri: Uri,
    fallbackType: String,
    send: (ByteArray, String, String) -> Unit,
) {
    // The launch runs in the composition's coroutine scope, so it is cancelled if the screen
    // leaves before the file is read.
    scope.launch {
        val resolver = context.contentResolver
        // The whole file is read into memory on the IO dispatcher. If the resolver cannot open a
        // stream, the result is null and the function returns without sending or reporting
        // anything.
        val bytes = withContext(Dispatchers.IO) { resolver.openInputStream(uri)?.use { it.readBytes() } } ?: return@launch
        val mimeType = resolver.getType(uri) ?: fallbackType
        // The name comes from the provider's display-name column. If the query returns nothing or
        // the row is empty, the Uri's last path segment is used, and the literal "file" is the
        // last fallback.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment
            ?: "file"
        // send runs after withContext has returned, back on the scope's own dispatcher.
        send(bytes, name, mimeType)
    }
}

/** One row of the message action sheet. */
@Composable
private fun MessageActionRow(icon: ImageVector, label: String, tint: Color = TextPrimary, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is recoloured to AccentBlue only when the default tint is passed, so a custom
        // tint such as DangerRed colours both the icon and the label.
        Icon(icon, contentDescription = null, tint = if (tint == TextPrimary) AccentBlue else tint)
        Spacer(Modifier.width(16.dp))
        Text(text = label, color = tint, fontSize = 16.sp)
    }
}

/**
 * Picks the send time of a scheduled message: first the day, then the time of day, in this
 * device's time zone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SchedulePickerDialog(onDismiss: () -> Unit, onPicked: (Long) -> Unit) {
    // The picker opens on today, given as the current epoch milliseconds.
    val dateState = rememberDatePickerState(initialSelectedDateMillis = System.currentTimeMillis())
    var pickedDay by remember { mutableStateOf<LocalDate?>(null) }
    // The local copy lets the else branch use day as non-null, which the delegated var does not
    // allow.
    val day = pickedDay
    if (day == null) {
        // In the first stage, reading the picker's UTC midnight in UTC keeps the chosen day.
        // Reading it in the device zone instead would, in UTC−5, give 19:00 on the day before.
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = {
                    // The picker gives the chosen day as midnight UTC.
                    dateState.selectedDateMillis?.let { pickedDay = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
                }) { Text("Далее") }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } }
        ) {
            DatePicker(state = dateState)
        }
    } else {
        // The current time is remembered once, so later recompositions do not move the time
        // picker's starting hour and minute.
        val now = remember { LocalTime.now() }
        val timeState = rememberTimePickerState(initialHour = now.hour, initialMinute = now.minute, is24Hour = true)
        // On confirm, the chosen day and hour:minute are read as local time in the device zone and
        // turned into epoch milliseconds. Dismissing either stage calls onDismiss without a time.
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("Время отправки") },
            text = { TimePicker(state = timeState) },
            confirmButton = {
                TextButton(onClick = {
                    onPicked(day.atTime(timeState.hour, timeState.minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
                }) { Text("Запланировать") }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } }
        )
    }
}

/** A new poll: the question, two or more answers, and whether it is anonymous or multiple-choice. */
@Composable
private fun PollDialog(onDismiss: () -> Unit, onCreate: (String, List<String>, Boolean, Boolean) -> Unit) {
    var question by remember { mutableStateOf("") }
    val options = remember { mutableStateListOf("", "") }
    var isAnonymous by remember { mutableStateOf(false) }
    var isMultipleChoice by remember { mutableStateOf(false) }
    // This is recomputed on every recomposition. It trims each answer and drops empty ones, so
    // ["Да", " ", "Нет "] becomes ["Да", "Нет"], and only these are sent.
    val filled = options.map { it.trim() }.filter { it.isNotEmpty() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Опрос") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(
                    value = question,
                    onValueChange = { question = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Вопрос") }
                )
                // Each field writes back by its index. Fields can only be added, so every index
                // stays valid for the dialog's lifetime.
                options.forEachIndexed { index, option ->
                    OutlinedTextField(
                        value = option,
                        onValueChange = { options[index] = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Вариант ${index + 1}") },
                        singleLine = true
                    )
                }
                // Each tap appends one empty answer; empty answers are filtered out before
                // creating the poll.
                TextButton(onClick = { options.add("") }) { Text("Добавить вариант") }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isAnonymous, onCheckedChange = { isAnonymous = it })
                    Text("Анонимный")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isMultipleChoice, onCheckedChange = { isMultipleChoice = it })
                    Text("Несколько ответов")
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onCreate(question.trim(), filled, isAnonymous, isMultipleChoice) },
                enabled = question.isNotBlank() && filled.size >= 2
            ) { Text("Создать") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } }
    )
}

/**
 * A GIF to send: there is no GIF catalogue, so the user gives a link to one, which is previewed and
 * sent as the message text.
 */
@Composable
private fun GifPickerDialog(onDismiss: () -> Unit, onPick: (GifItem) -> Unit) {
    var link by remember { mutableStateOf("") }
    val gif = link.trim().takeIf { it.startsWith("http://") || it.startsWith("https://") }
        ?.let { GifItem(url = it, previewUrl = it) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("GIF") },
        text = {
            Column {
                OutlinedTextField(
                    value = link,
                    onValueChange = { link = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Ссылка на GIF") },
                    singleLine = true
                )
                if (gif != null) {
                    // The preview is capped at 200 dp high and fitted, so a tall GIF is scaled
                    // down instead of stretching the dialog.
                    AsyncImage(
                        model = gif.previewUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 200.dp)
                            .padding(top = 8.dp)
                            .background(DarkSurfaceVariant),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { gif?.let(onPick) }, enabled = gif != null) { Text("Отправить") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } }
    )
}

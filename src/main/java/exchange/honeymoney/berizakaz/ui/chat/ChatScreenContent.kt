/*
 * Builds the chat screen body as one Compose column. From top to bottom it holds an optional
 * pinned-message banner, a voice-recording panel, and a scrolling list of messages followed by
 * polls and in-progress uploads. Below the list come a mention overlay, the reply/edit and
 * scheduled-time rows, the input bar and an attach-menu sheet. The caller owns all screen state
 * and passes it in as State holders, which are delegated locally, so callbacks here read and write
 * the caller's values. Most actions become ChatViewModel calls, but voice recording drives a
 * MediaRecorder here, sharing the recorder, output file and start time between the start and stop
 * callbacks.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.Manifest
import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.data.repository.ChatMessage
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every MutableState parameter belongs to the caller, so a write here recomposes any other
 * composable reading the same holder. The activity-result launchers are created by the caller and
 * are only launched or passed on from here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatScreenContent(
    padding: PaddingValues,
    uiStateHolder: State<ChatUiState>,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    haptic: HapticFeedback,
    viewModel: ChatViewModel,
    onNavigateToProfile: (String) -> Unit,
    onGroupCall: (String, String) -> Unit,
    roomId: String,
    audioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    showPinnedBannerState: MutableState<Boolean>,
    isRecordingVoiceState: MutableState<Boolean>,
    voiceRecordStartTimeState: MutableLongState,
    mediaRecorderState: MutableState<MediaRecorder?>,
    voiceFileState: MutableState<File?>,
    selectedMessageState: MutableState<ChatMessage?>,
    showFullImageState: MutableState<String?>,
    inputTextState: MutableState<String>,
    scheduledTimeState: MutableState<Long?>,
    showAttachMenuState: MutableState<Boolean>,
    hasAudioPermissionState: MutableState<Boolean>,
    showSchedulePickerState: MutableState<Boolean>,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    galleryLauncher: ManagedActivityResultLauncher<String, Uri?>,
    fileLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    videoCircleLauncher: ManagedActivityResultLauncher<String, Uri?>,
    cameraUri: MutableState<Uri?>,
    showPollDialogState: MutableState<Boolean>,
    showGifPickerState: MutableState<Boolean>
) {
    // The delegates read and write through the passed holders. uiState and hasAudioPermission are
    // declared with val, so this function cannot assign them.
    val uiState by uiStateHolder
    var showPinnedBanner by showPinnedBannerState
    var isRecordingVoice by isRecordingVoiceState
    var voiceRecordStartTime by voiceRecordStartTimeState
    var mediaRecorder by mediaRecorderState
    var voiceFile by voiceFileState
    var selectedMessage by selectedMessageState
    var showFullImage by showFullImageState
    var inputText by inputTextState
    var scheduledTime by scheduledTimeState
    var showAttachMenu by showAttachMenuState
    val hasAudioPermission by hasAudioPermissionState
    var showSchedulePicker by showSchedulePickerState
    var showPollDialog by showPollDialogState
    var showGifPicker by showGifPickerState

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .imePadding()
    ) {
        // The banner needs both the local flag and a pinned message. Dismissing it clears only the
        // flag and leaves the pinned message in the UI state.
        if (showPinnedBanner && uiState.pinnedMessage != null) {
            PinnedMessageBanner(
                pinnedMessage = uiState.pinnedMessage!!,
                onDismiss = { showPinnedBanner = false },
                onNavigateTo = {
                    val pinned = uiState.pinnedMessage
                    if (pinned != null) {
                        // The pinned message is read again at click time, so the target is current
                        // when the user taps. If it is not among the loaded messages, indexOfFirst
                        // gives -1 and nothing scrolls. Messages are the first items in the list,
                        // so a message index equals its list position.
                        val idx = uiState.messages.indexOfFirst { it.eventId == pinned.eventId }
                        if (idx >= 0) coroutineScope.launch { listState.scrollToItem(idx) }
                    }
                }
            )
        }

        AnimatedVisibility(
            visible = isRecordingVoice,
            enter = slideInVertically { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut()
        ) {
            // VoiceRecordingContent returns a lambda that is run in this AnimatedVisibility scope.
            // It receives the recording holders, so it can change the same recorder state as the
            // input bar callbacks.
            VoiceRecordingContent(voiceRecordStartTimeState, mediaRecorderState, voiceFileState, isRecordingVoiceState).invoke(this)
        }

        // weight(1f) gives the list all height the other rows leave, so those rows keep their
        // natural size.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
            reverseLayout = false,
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            val messages = uiState.messages
            // LazyColumn requires unique keys, so messages are keyed by eventId. The "poll_" and
            // "upload_" prefixes below keep poll and upload keys apart from each other.
            items(messages.size, key = { messages[it].eventId }) {
                ChatItemContent(messages, haptic, viewModel, onNavigateToProfile, onGroupCall, roomId, uiStateHolder, selectedMessageState, showFullImageState)(this, it)
            }
            val polls = uiState.polls
            // Polls are maps read by their "id" entry. A poll with no "id" gets the key
            // "poll_null" and the pollId "null", and that id is what votePoll and closePoll
            // receive.
            items(polls.size, key = { "poll_${polls[it]["id"]}" }) {
                val pollId = polls[it]["id"].toString()
                PollBubble(polls[it], uiState.myUserId, { index -> viewModel.votePoll(pollId, index) }, { viewModel.closePoll(pollId) })
            }
            val uploads = uiState.uploadingFiles
            items(uploads.size, key = { "upload_${uploads[it].id}" }) {
                UploadItemContent(uploads, viewModel)(this, it)
            }
        }

        MentionOverlay(
            inputText, uiState.mentionUsers,
            { login, _ ->
                // Find last @ and replace
                val atIdx = inputText.lastIndexOf("@")
                // If the text has no @, it stays unchanged. Otherwise everything after the last @
                // is replaced by the chosen login plus a space. For example, "hi @al" with login
                // "alice" becomes "hi @alice ".
                if (atIdx >= 0) {
                    val prefix = inputText.substring(0, atIdx)
                    inputText = "$prefix@$login "
                }
            }
        )

        // One panel serves both replying and editing, and it shows while either is set in the UI
        // state.
        AnimatedVisibility(
            visible = uiState.replyingTo != null || uiState.editingMessage != null,
            enter = slideInVertically { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut()
        ) {
            ChatScreenReplyEditContent(viewModel, uiStateHolder, inputTextState).invoke(this)
        }

        // The row appears only while a send time is chosen. It receives the holder itself, so it
        // can change or clear that time.
        if (scheduledTime != null) {
            Surface(color = DarkSurfaceVariant) {
                ChatScreenScheduledTimeRow(scheduledTimeState).invoke()
            }
        }

        InputBar(
            inputText = inputText,
            isSending = uiState.isSending,
            autoDeleteSeconds = uiState.autoDeleteSeconds,
            isSilentMode = uiState.isSilentMode,
            onInputChange = { inputText = it },
            onSend = {
                if (scheduledTime != null) {
                    // A scheduled send clears the time afterwards, so the next send goes out at
                    // once. In both branches the text is trimmed before sending and the input is
                    // emptied after.
                    viewModel.scheduleMessage(inputText.trim(), scheduledTime!!)
                    scheduledTime = null
                } else {
                    viewModel.sendMessage(inputText.trim())
                }
                inputText = ""
            },
            onAttach = { showAttachMenu = true },
            onToggleSilent = { viewModel.toggleSilentMode() },
            onVoiceRecord = {
                if (!hasAudioPermission) {
                    // Without permission, this tap only asks for it and records nothing.
                    audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    return@InputBar
                }
                val file = java.io.File(context.cacheDir, "voice_${System.currentTimeMillis()}.aac")
                voiceFile = file
                val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    MediaRecorder(context)
                } else {
                    @Suppress("DEPRECATION") MediaRecorder()
                }.apply {
                    // MediaRecorder requires this order: audio source, then output format, then
                    // encoder and its settings, then output file, all before prepare(). This setup
                    // records 44.1 kHz AAC at 128 kbit/s into an ADTS stream.
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    setAudioSamplingRate(44100)
                    setAudioEncodingBitRate(128000)
                    setOutputFile(file.absolutePath)
                }
                try {
                    // The recorder, flag and start time are stored only after start() succeeds. On
                    // failure the recorder is released and only a toast is shown.
                    recorder.prepare()
                    recorder.start()
                    mediaRecorder = recorder
                    isRecordingVoice = true
                    voiceRecordStartTime = System.currentTimeMillis()
                } catch (e: Exception) {
                    recorder.release()
                    Toast.makeText(context, "Ошибка записи", Toast.LENGTH_SHORT).show()
                }
            },
            onVoiceStop = {
                isRecordingVoice = false
                val rec = mediaRecorder
                val file = voiceFile
                if (rec != null && file != null) {
                    try {
                        rec.stop()
                        rec.release()
                        // The duration is wall-clock milliseconds since start. For example, a
                        // start at 10_000 and a stop at 13_500 give 3500.
                        val duration = System.currentTimeMillis() - voiceRecordStartTime
                        val bytes = file.readBytes()
                        // Files of 1000 bytes or less are not sent, which drops near-empty
                        // recordings. The cached file is deleted whether or not it was sent.
                        if (bytes.size > 1000) {
                            viewModel.sendVoiceMessage(bytes, duration)
                        }
                        file.delete()
                    } catch (e: Exception) {
                        // When stop() fails, release() has not run yet, so it is called here to
                        // free the microphone. Any exception from this release is ignored. The
                        // cached recording is deleted either way.
                        try { rec.release() } catch (_: Exception) {}
                        file.delete()
                    }
                }
                mediaRecorder = null
            },
            onSchedule = { showSchedulePicker = true },
        )

        if (showAttachMenu) {
            // Dismissing the sheet clears the flag. AttachMenuSheetContent receives the sheet,
            // poll and GIF flags as holders, so its choices can change them.
            ModalBottomSheet(
                onDismissRequest = { showAttachMenu = false },
                containerColor = DarkSurface
            ) {
                AttachMenuSheetContent(
                    context = context,
                    cameraLauncher = cameraLauncher,
                    galleryLauncher = galleryLauncher,
                    fileLauncher = fileLauncher,
                    videoCircleLauncher = videoCircleLauncher,
                    cameraUri = cameraUri,
                    showAttachMenu = showAttachMenuState,
                    showPollDialog = showPollDialogState,
                    showGifPicker = showGifPickerState
                ).invoke(this)
            }
        }
    }
}

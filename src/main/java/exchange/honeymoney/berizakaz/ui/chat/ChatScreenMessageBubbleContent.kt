/*
 * Renders the inside of one chat message bubble from the fields of a ChatMessage. A forwarded
 * label and a reply quote, when present, are stacked at the top. Below them, one if/else chain
 * picks a single content layout, and the first matching condition wins: video circle, voice
 * message, image, audio file, other file, group call, call log, then plain text. Every branch ends
 * with one MessageMeta, aligned to the end edge. Taps go out through the two callbacks, or for
 * files straight to an Android ACTION_VIEW intent.
 */
package exchange.honeymoney.berizakaz.ui.chat

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import exchange.honeymoney.berizakaz.data.repository.ChatMessage
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

// ─── MessageBubble ────────────────────────────────────────────────────────────

@Composable
internal fun ChatScreenMessageBubbleContent(
    message: ChatMessage,
    isMe: Boolean,
    onGroupCallJoin: () -> Unit,
    onSenderClick: (String) -> Unit,
) {
    Column(modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 4.dp)) {
        // The forwarded label is independent of the content branch below, so any message type,
        // such as a forwarded image or file, gets it above its body.
        if (message.isForwarded) {
            Row(
                modifier = Modifier.padding(start = 6.dp, end = 6.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Reply,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = AccentGreen,
                )
                Spacer(modifier = Modifier.width(4.dp))
                // A null forwardedFrom still shows the short label, without a source name, so a
                // forward with an unknown origin is still marked.
                Text(
                    text = if (message.forwardedFrom != null) "Переслано от ${message.forwardedFrom}" else "Переслано",
                    color = AccentGreen,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        // The reply quote is only shown when replyToBody is non-null. It is clipped to two lines
        // with an ellipsis, so a long quoted message cannot push the actual content far down.
        if (message.replyToBody != null) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                shape = RoundedCornerShape(6.dp),
                color = AccentBlue.copy(alpha = 0.1f),
            ) {
                Column(modifier = Modifier.padding(6.dp)) {
                    Text(
                        text = message.replyToBody ?: "",
                        color = TextSecondary,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
            }
        }
        // The order of this chain decides precedence. A message with isVideoCircle or
        // isVoiceMessage set is drawn as such even if it also carries imageUrl. Both flags are
        // ignored when fileUrl is null, and the message then falls through to the later checks.
        if (message.isVideoCircle && message.fileUrl != null) {
            VideoCircleBubble(
                message.fileUrl,
                Modifier.padding(4.dp),
            )
            MessageMeta(
                message,
                isMe,
                Modifier
                    .align(Alignment.End)
                    .padding(end = 6.dp, bottom = 2.dp),
            )
        } else if (message.isVoiceMessage && message.fileUrl != null) {
            // Missing duration or waveform data falls back to 0L and an empty list, so a voice
            // message with incomplete metadata still renders a playable bubble.
            VoiceMessageBubble(
                message.fileUrl,
                message.audioDurationMs ?: 0L,
                message.waveform ?: emptyList(),
                isMe,
                Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
            )
            MessageMeta(
                message,
                isMe,
                Modifier
                    .align(Alignment.End)
                    .padding(end = 6.dp, bottom = 2.dp),
            )
        } else if (message.imageUrl != null) {
            val context = LocalContext.current
            // The image fills the bubble width and is scaled by width. Its height is held between
            // 100dp and 300dp, so very tall or very small images keep the bubble within a
            // predictable size. The message body serves as the accessibility description.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(message.imageUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = message.body,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 100.dp, max = 300.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.FillWidth,
            )
            MessageMeta(
                message,
                isMe,
                Modifier
                    .align(Alignment.End)
                    .padding(top = 4.dp, end = 4.dp, bottom = 2.dp),
            )
        } else if (message.fileUrl != null && message.fileMimeType?.startsWith("audio/") == true) {
            // Audio files that are not flagged as voice messages reuse the voice bubble with zero
            // duration and no waveform. A file with fileMimeType "audio/ogg" and isVoiceMessage
            // false lands here.
            VoiceMessageBubble(
                message.fileUrl,
                0L,
                emptyList(),
                isMe,
                Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
            )
            MessageMeta(
                message,
                isMe,
                Modifier
                    .align(Alignment.End)
                    .padding(end = 6.dp, bottom = 2.dp),
            )
        } else if (message.fileUrl != null) {
            // The context is read during composition, because the click lambda below cannot read
            // CompositionLocals itself.
            val context = LocalContext.current
            // The icon is chosen by MIME type: a "video/" prefix gives the video icon, and any
            // type containing "pdf", such as "application/pdf", gives the PDF icon. Everything
            // else, including a null type, gets the generic file icon.
            val fileIcon = if (message.fileMimeType?.startsWith("video/") == true) {
                Icons.Default.VideoFile
            } else if (message.fileMimeType?.contains("pdf") == true) {
                Icons.Default.PictureAsPdf
            } else {
                Icons.Default.InsertDriveFile
            }
            // A null fileSize yields an empty label, which the check further down uses to hide the
            // size line entirely.
            val sizeLabel = message.fileSize?.let { formatFileSize(it) } ?: ""
            Row(
                modifier = Modifier
                    .padding(horizontal = 6.dp, vertical = 4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(message.fileUrl), message.fileMimeType ?: "*/*")
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            // No app handles the MIME type: open the plain URL instead, if any app can.
                            try {
                                // The fallback passes only the URI, with no type. If this also
                                // fails, the exception is swallowed and the tap has no visible
                                // effect.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(message.fileUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            } catch (_: Exception) {}
                        }
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(AccentBlue.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = fileIcon,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = AccentBlue,
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                // weight(1f) gives the name column all remaining width, which pins the download
                // icon to the right edge. A long file name is ellipsized to one line instead of
                // pushing the icon out.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = message.fileName ?: "Файл",
                        color = AccentBlue,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    if (sizeLabel.isNotEmpty()) {
                        Text(
                            text = sizeLabel,
                            color = TextHint,
                            fontSize = 11.sp,
                        )
                    }
                }
                // The icon is decorative only. The whole row, not this icon, carries the click
                // handler that opens the file.
                Icon(
                    imageVector = Icons.Default.Download,
                    contentDescription = "Скачать",
                    modifier = Modifier.size(20.dp),
                    tint = AccentBlue,
                )
            }
            MessageMeta(
                message,
                isMe,
                Modifier
                    .align(Alignment.End)
                    .padding(end = 6.dp, bottom = 2.dp),
            )
        } else if (message.groupCallRoomName != null) {
            // Group call messages are recognised only by a non-null groupCallRoomName. The room
            // name itself is not shown, and the join button hands control to onGroupCallJoin
            // without passing any data.
            Column(modifier = Modifier.padding(6.dp)) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = AccentBlue.copy(alpha = 0.1f),
                    border = BorderStroke(1.dp, AccentBlue.copy(alpha = 0.2f)),
                ) {
                    Column(modifier = Modifier.padding(8.dp)) {
                        Text(
                            text = "GROUP CALL",
                            color = AccentBlue,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = "JOINING CONFERENCE",
                            color = TextSecondary,
                            fontSize = 11.sp,
                        )
                        Button(onClick = onGroupCallJoin) {
                            Text(text = "JOIN")
                        }
                    }
                }
                // Here MessageMeta sits inside the padded column, unlike the other branches where
                // it is a direct child of the outer column, so its alignment uses this column's
                // bounds.
                MessageMeta(
                    message,
                    isMe,
                    Modifier.align(Alignment.End),
                )
            }
        } else if (message.body.startsWith("\ud83d\udcde") || message.body.startsWith("\ud83d\udcf9")) {
            // Call log entries are marked by a leading phone or camera emoji.
            val isVideo = message.body.startsWith("\ud83d\udcf9")
            // "Missed" is detected by substring anywhere in the body, and either word counts. A
            // body with the camera prefix that contains "Отклонён" gives a red video icon and the
            // missed label.
            val isMissed = message.body.contains("Пропущен") || message.body.contains("Отклонён")
            Column(modifier = Modifier.padding(start = 6.dp, top = 4.dp, end = 6.dp, bottom = 2.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The top row shows the call type: the camera marker selects the video icon
                    // and title, and any other call-log body is treated as an audio call.
                    Icon(
                        imageVector = if (isVideo) Icons.Default.Videocam else Icons.Default.Call,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (isMissed) DangerRed else AccentGreen,
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = if (isVideo) "Видеозвонок" else "Аудиозвонок",
                        color = TextPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The direction arrow follows isMe even for missed calls. Only the colour
                    // switches to red when the call was missed.
                    Icon(
                        imageVector = if (isMe) Icons.Default.CallMade else Icons.Default.CallReceived,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (isMissed) DangerRed else AccentGreen,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // The missed state overrides direction in the text: a missed outgoing call
                    // reads as missed, not outgoing.
                    Text(
                        text = if (isMissed) "Пропущен" else if (isMe) "Исходящий" else "Входящий",
                        color = if (isMissed) DangerRed else TextSecondary,
                        fontSize = 12.sp,
                    )
                }
                MessageMeta(
                    message,
                    isMe,
                    Modifier.align(Alignment.End),
                )
            }
        } else {
            // Plain text is the catch-all, so any message that matched none of the earlier
            // conditions, including one with an empty body, ends up here.
            Column(modifier = Modifier.padding(start = 6.dp, top = 2.dp, end = 6.dp, bottom = 1.dp)) {
                // MentionText receives the raw body and reports a login string. That login is
                // forwarded unchanged to onSenderClick, so mention taps and sender taps share one
                // handler.
                MentionText(message.body) { login ->
                    onSenderClick(login)
                }
                // The metadata goes under the text, aligned to the end, with a small top gap. Like
                // every other branch, this adds exactly one MessageMeta per bubble.
                MessageMeta(
                    message,
                    isMe,
                    Modifier
                        .align(Alignment.End)
                        .padding(top = 2.dp),
                )
            }
        }
    }
}

/*
 * Shows a full-screen voice or video call and drives the call itself through a hidden WebView that
 * loads a WebRTC page from the courier API. CallScreen holds the call state (RINGING, CONNECTING,
 * ACTIVE) and moves it forward from two triggers: the user accepting a ringing call, and the page
 * reporting through a JavaScript bridge that the other participant joined. The WebView is created
 * only once the courier token has been read and the state is CONNECTING or ACTIVE. The mute,
 * camera and hang-up buttons call functions in that page by name. endCallAndHangup is the shared
 * exit path, and IncomingCallUI draws the ringing screen.
 */
package exchange.honeymoney.berizakaz.ui.call

import android.Manifest
import android.content.Context
import android.media.AudioManager
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.VolumeDown
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.data.local.SessionStore
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import java.net.URLEncoder
import kotlinx.coroutines.delay

/**
 * roomName goes into the page URL as the callId parameter. Any way out of this screen (back,
 * cancel, decline, hang-up, or the page itself through the bridge) ends by calling onEnd, and the
 * caller is expected to remove the screen then. The audio cleanup below runs when it does.
 */
@Composable
fun CallScreen(
    roomName: String,  // callId звонка
    callerName: String = "",
    isVideo: Boolean = false,
    isIncoming: Boolean = false,
    // An incoming call the user has already accepted (on the incoming-call screen): no ringing.
    autoAccept: Boolean = false,
    onEnd: () -> Unit
) {
    // Only an incoming call that has not been accepted starts ringing. Outgoing calls and
    // auto-accepted incoming calls go straight to CONNECTING, so their WebView is created as soon
    // as the token is known.
    var callState by remember {
        mutableStateOf(if (isIncoming && !autoAccept) CallState.RINGING else CallState.CONNECTING)
    }
    var isMuted by remember { mutableStateOf(false) }
    var isSpeaker by remember { mutableStateOf(false) }
    // Counts whole seconds while ACTIVE. It is never reset, so if the state left ACTIVE and came
    // back, counting would resume from the old value.
    var callDuration by remember { mutableIntStateOf(0) }
    // Filled in by the WebView factory below. It is null while ringing and until the token
    // arrives, which is why every use goes through a safe call.
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Set only by the JavaScript bridge callback. The effect below turns it into the ACTIVE state.
    var participantJoined by remember { mutableStateOf(false) }
    var pageLoaded by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Таймер разговора
    LaunchedEffect(callState) {
        // The effect restarts on every state change, and the restart cancels the running loop. The
        // first tick comes one second after entering ACTIVE, so the display reads 00:00 for that
        // first second.
        if (callState == CallState.ACTIVE) {
            delay(1000)
            while (true) {
                callDuration++
                delay(1000)
            }
        }
    }

    // При входе второго участника — переходим в ACTIVE
    LaunchedEffect(participantJoined) {
        // This covers RINGING too, so a join reported while the ring screen is still up skips
        // straight to ACTIVE.
        if (participantJoined && (callState == CallState.CONNECTING || callState == CallState.RINGING)) {
            callState = CallState.ACTIVE
        }
    }

    // Получаем токен курьера для WebView
    val sessionStore = remember { SessionStore(context) }
    // The token starts empty and is filled once, on first composition, with a missing token
    // becoming empty. It is placed in the call URL as it stands, while callerName is URL-encoded;
    // for example, "A B" becomes "A+B".
    var courierToken by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        courierToken = sessionStore.getCourierToken() ?: ""
    }

    // URL звонка с callId
    val callUrl = "${BuildConfig.COURIER_API_URL}/webrtc-call.html?" +
        "callId=${roomName}" +
        "&token=${courierToken}" +
        "&callerName=${URLEncoder.encode(callerName, "UTF-8")}" +
        "&isVideo=$isVideo" +
        "&incoming=$isIncoming" +
        "&api=${BuildConfig.COURIER_API_URL}"

    // The page's microphone (and, for video, camera) need the app's runtime permissions first.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
    LaunchedEffect(Unit) {
        // Requested once on entry. The result callback is empty, so the call goes ahead whether or
        // not the user grants the permissions, and the page finds out through its own media
        // requests.
        permissionLauncher.launch(
            if (isVideo) arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            else arrayOf(Manifest.permission.RECORD_AUDIO)
        )
    }

    // Режим связи и громкоговоритель
    LaunchedEffect(isSpeaker, callState) {
        // Re-runs whenever the speaker toggle or the state changes. RINGING leaves the audio mode
        // alone, so the communication mode only starts once the call is accepted or placed.
        if (callState == CallState.ACTIVE || callState == CallState.CONNECTING) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = isSpeaker
        }
    }
    // Leaving the screen gives the audio back to normal playback.
    DisposableEffect(Unit) {
        // Runs when CallScreen leaves composition, whatever the state was, so the audio mode is
        // restored even if the call never connected.
        onDispose {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.isSpeakerphoneOn = false
        }
    }

    BackHandler {
        // Back hangs up from every state. While ringing, webView is normally still null, so only
        // onEnd runs.
        endCallAndHangup(onEnd, webView)
    }

    // The same name always maps to the same color. For example, a hash of -7 with 5 colors gives
    // -7 % 5 = -2, and abs 2, the third color.
    val avatarColor = SenderColors[kotlin.math.abs(callerName.hashCode() % SenderColors.size)]

    // The hidden WebView and the visible overlay share this Box. The WebView stays in composition
    // through the whole CONNECTING to ACTIVE change, so that change never reloads the page.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBackground),
        contentAlignment = Alignment.TopStart
    ) {

        // Скрытый WebView для WebRTC
        // It waits for the courier token, which the page URL carries and the factory reads once.
        if ((callState == CallState.CONNECTING || callState == CallState.ACTIVE) && courierToken.isNotEmpty()) {
            // The factory runs once, when the view is first created. Later recompositions,
            // including ones that would produce a new callUrl, do not reload the page.
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // One pixel, together with the 1.dp size and the negative offset below,
                        // keeps the view in the hierarchy so the page can run and play audio
                        // without being seen.
                        layoutParams = ViewGroup.LayoutParams(1, 1)
                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            // Lets the page start remote audio and video playback without a tap
                            // inside the WebView, which the user can't reach anyway.
                            mediaPlaybackRequiresUserGesture = false
                            // Removes the "; wv" marker from the default user agent, so the page
                            // receives the rest of the WebView's agent string without it.
                            userAgentString = settings.userAgentString.replace("; wv", "")
                            allowFileAccess = true
                        }
                        // CallWebChromeClient is attached before the page loads, so it is already
                        // in place for the page's first requests.
                        webChromeClient = CallWebChromeClient()
                        // The bridge is added before loadUrl because an interface added to a
                        // WebView becomes visible to scripts only from the next page load. Through
                        // it the page can flip participantJoined and reach onEnd.
                        addJavascriptInterface(
                            CallJsBridge(
                                participantJoinedState = { participantJoined = true },
                                context = context,
                                onEnd = onEnd
                            ),
                            "MessioCall"
                        )
                        // pageLoaded is set here, but nothing in this function reads it.
                        webViewClient = CallWebViewClient(pageLoaded = { pageLoaded = true })
                        // Exposes the view to the button handlers and to endCallAndHangup, which
                        // talk to the page with evaluateJavascript.
                        webView = this
                        // The token is non-empty here, because the enclosing condition waits for
                        // it.
                        loadUrl(callUrl)
                    }
                },
                modifier = Modifier
                    .size(1.dp)
                    .offset(x = (-100).dp)
            )
        }

        // UI звонка оверлеем
        when (callState) {
            // Accepting only switches to CONNECTING, and that change creates the WebView and
            // switches the audio mode. Declining asks the page nothing; it blanks the WebView if
            // one exists and calls onEnd.
            CallState.RINGING -> {
                // Входящий звонок (показывается до нажатия "Принять")
                IncomingCallUI(
                    callerName = callerName,
                    color = avatarColor,
                    isVideo = isVideo,
                    onAccept = {
                        callState = CallState.CONNECTING
                    },
                    onDecline = {
                        webView?.loadUrl("about:blank")
                        onEnd()
                    }
                )
            }
            // The other participant hasn't joined yet. The only exit from here besides the page's
            // join signal is the cancel button.
            CallState.CONNECTING -> {
                // Экран подключения
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 60.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier
                                .size(150.dp)
                                .clip(CircleShape)
                                .background(avatarColor),
                            contentAlignment = Alignment.Center
                        ) {
                            // An empty callerName gives an empty initial and leaves the circle
                            // blank.
                            Text(
                                text = callerName.take(1).uppercase(),
                                color = TextPrimary,
                                fontSize = 56.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                        Text(
                            text = callerName,
                            color = TextPrimary,
                            fontSize = 26.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "Вызов...",
                            color = TextSecondary,
                            fontSize = 16.sp
                        )
                    }

                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 80.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Cancelling here goes through the same path as hanging up, so the page is
                        // told to end the call even before anyone has joined.
                        IconButton(
                            onClick = { endCallAndHangup(onEnd, webView) },
                            modifier = Modifier
                                .size(68.dp)
                                .clip(CircleShape)
                                .background(DangerRed)
                        ) {
                            Icon(
                                Icons.Filled.CallEnd,
                                contentDescription = null,
                                tint = TextPrimary
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(text = "Отмена", color = DangerRed, fontSize = 13.sp)
                    }
                }
            }
            CallState.ACTIVE -> {
                // For example, 125 seconds gives 2 and 5, shown as "02:05". Hours are not split
                // out, so 3725 seconds shows as "62:05".
                val minutes = callDuration / 60
                val seconds = callDuration % 60
                val timeStr = String.format("%02d:%02d", minutes, seconds)

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Активный звонок
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 60.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier
                                .size(150.dp)
                                .clip(CircleShape)
                                .background(avatarColor),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = callerName.take(1).uppercase(),
                                color = TextPrimary,
                                fontSize = 56.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                        Text(
                            text = callerName,
                            color = TextPrimary,
                            fontSize = 26.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = timeStr,
                            color = AccentGreen,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }

                    // Кнопки управления
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .padding(start = 48.dp, end = 48.dp, bottom = 80.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Микрофон
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The local flag and the page's own mute state are flipped separately.
                            // If the page defines no toggleMute, the guard makes the script a
                            // no-op while the icon still changes.
                            IconButton(
                                onClick = {
                                    isMuted = !isMuted
                                    webView?.evaluateJavascript("if(window.toggleMute) toggleMute();", null)
                                },
                                modifier = Modifier
                                    .size(60.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (isMuted) DangerRed.copy(alpha = 0.3f) else DarkSurfaceVariant
                                    )
                            ) {
                                Icon(
                                    imageVector = if (isMuted) Icons.Filled.MicOff else Icons.Filled.Mic,
                                    contentDescription = null,
                                    modifier = Modifier.size(26.dp),
                                    tint = TextPrimary
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(text = "Микр.", color = TextSecondary, fontSize = 12.sp)
                        }

                        // Динамик
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Only the flag changes here. The audio effect keyed on isSpeaker
                            // applies it to AudioManager.
                            IconButton(
                                onClick = {
                                    isSpeaker = !isSpeaker
                                },
                                modifier = Modifier
                                    .size(60.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (isSpeaker) AccentBlue.copy(alpha = 0.3f) else DarkSurfaceVariant
                                    )
                            ) {
                                Icon(
                                    imageVector = if (isSpeaker) Icons.Filled.VolumeUp else Icons.Filled.VolumeDown,
                                    contentDescription = null,
                                    modifier = Modifier.size(26.dp),
                                    tint = TextPrimary
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(text = "Наушник", color = TextSecondary, fontSize = 12.sp)
                        }

                        // Камера (если видеозвонок)
                        if (isVideo) {
                            // This is remembered inside the isVideo branch of the ACTIVE layout,
                            // so its value lasts only while that branch stays in composition. Like
                            // mute, it flips independently of the page's toggleCamera.
                            var isCameraOff by remember { mutableStateOf(false) }
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                IconButton(
                                    onClick = {
                                        isCameraOff = !isCameraOff
                                        webView?.evaluateJavascript("if(window.toggleCamera) toggleCamera();", null)
                                    },
                                    modifier = Modifier
                                        .size(60.dp)
                                        .clip(CircleShape)
                                        .background(
                                            if (isCameraOff) DangerRed.copy(alpha = 0.3f) else DarkSurfaceVariant
                                        )
                                ) {
                                    Icon(
                                        imageVector = if (isCameraOff) Icons.Filled.VideocamOff else Icons.Filled.Videocam,
                                        contentDescription = null,
                                        modifier = Modifier.size(26.dp),
                                        tint = TextPrimary
                                    )
                                }
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(text = "Камера", color = TextSecondary, fontSize = 12.sp)
                            }
                        }

                        // Завершить
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Hang-up from the active call uses the same shared path as cancel and
                            // back.
                            IconButton(
                                onClick = { endCallAndHangup(onEnd, webView) },
                                modifier = Modifier
                                    .size(68.dp)
                                    .clip(CircleShape)
                                    .background(DangerRed)
                            ) {
                                Icon(
                                    Icons.Filled.CallEnd,
                                    contentDescription = null,
                                    modifier = Modifier.size(30.dp),
                                    tint = TextPrimary
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(text = "Завершить", color = DangerRed, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The page is asked to end the call first, then blanked and destroyed 500 ms later so its script
 * has time to run before the page is torn down. onEnd fires at once and does not wait for that
 * delay. With a null webView, only onEnd runs.
 */
private fun endCallAndHangup(onEnd: () -> Unit, webView: WebView?) {
    // Сообщаем странице о завершении звонка
    webView?.evaluateJavascript("if(window.endCall) endCall();", null)
    // Через 500 мс очищаем страницу и освобождаем WebView (экран к тому времени уже закрыт)
    webView?.postDelayed({
        // webView is a parameter, and this lambda is posted only when it is non-null, so Kotlin
        // treats it as non-null here.
        webView.loadUrl("about:blank")
        webView.destroy()
    }, 500)
    // Runs right away, before the delayed teardown, so the caller may dispose the screen while the
    // page is still finishing endCall.
    onEnd()
}

/**
 * A purely visual ringing screen that keeps no state of its own. Accept and decline hand control
 * back to CallScreen through the two callbacks.
 */
@Composable
private fun IncomingCallUI(
    callerName: String,
    color: Color,
    isVideo: Boolean,
    onAccept: () -> Unit,
    onDecline: () -> Unit
) {
    val pulseAnim = rememberInfiniteTransition(label = "ring")
    // The avatar grows from 1.0 to 1.08 over 800 ms and shrinks back over another 800 ms, so one
    // full pulse takes 1.6 s.
    val scale by pulseAnim.animateFloat(
        initialValue = 1f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ),
        label = "ring"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 60.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // scale comes before clip and background, so the circle and its fill pulse together as
            // one shape.
            Box(
                modifier = Modifier
                    .size(150.dp)
                    .scale(scale)
                    .clip(CircleShape)
                    .background(color),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = callerName.take(1).uppercase(),
                    color = TextPrimary,
                    fontSize = 56.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = callerName,
                color = TextPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = if (isVideo) "Входящий видеозвонок" else "Входящий звонок",
                color = TextSecondary,
                fontSize = 16.sp
            )
        }

        // Decline sits on the left and accept on the right. Top alignment lines up both buttons
        // even though their labels differ.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(start = 60.dp, end = 60.dp, bottom = 80.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                IconButton(
                    onClick = onDecline,
                    modifier = Modifier
                        .size(68.dp)
                        .clip(CircleShape)
                        .background(DangerRed)
                ) {
                    Icon(Icons.Filled.CallEnd, null, tint = TextPrimary)
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = "Отклонить", color = DangerRed, fontSize = 13.sp)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                IconButton(
                    onClick = onAccept,
                    modifier = Modifier
                        .size(68.dp)
                        .clip(CircleShape)
                        .background(AccentGreen)
                ) {
                    // The accept icon matches the call type: a camera for video calls and a
                    // handset otherwise.
                    Icon(
                        imageVector = if (isVideo) Icons.Filled.Videocam else Icons.Filled.Call,
                        contentDescription = "Принять",
                        tint = TextPrimary,
                        modifier = Modifier.size(30.dp)
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = "Принять", color = AccentGreen, fontSize = 13.sp)
            }
        }
    }
}

/*
 * Runs a group call screen: it asks once for microphone and camera access and, when the microphone
 * is granted, asks the view model for a token. The view model's state then picks what is shown: a
 * permission message, an error, a spinner, or a WebView that loads the group-call page with the
 * token, server URL and room title in its query. The page reports a disconnect back through a
 * JavaScript bridge, which calls onEnd. The created WebView is kept in remembered state so that,
 * when the screen leaves composition, the page's leaveCall is run and the view is destroyed.
 */
package exchange.honeymoney.berizakaz.ui.call

import android.Manifest
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import java.net.URLEncoder

/**
 * LiveKit group call inside an Android WebView.
 *
 * Delegates all LiveKit interaction to the group-call web page.
 * Native side only fetches the token.
 */
@Composable
fun GroupCallScreen(
    matrixRoomId: String,
    roomDisplayName: String,
    onEnd: () -> Unit,
    viewModel: GroupCallViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Filled in by the AndroidView factory, so that the dispose effect below can reach the view;
    // it stays null if the call page was never shown.
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    val permissionsGranted = remember { mutableStateOf(false) }
    // Kept apart from the grant flag, so that "not asked yet" (both false) can be told apart from
    // "denied" (answered true, granted false).
    val permissionsAnswered = remember { mutableStateOf(false) }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { results ->
        // The microphone is what the call needs; a camera alone is not enough.
        permissionsGranted.value = results[Manifest.permission.RECORD_AUDIO] == true
        permissionsAnswered.value = true
    }

    // Keyed on Unit, so the system prompt is shown once when the screen enters composition and not
    // again on recomposition.
    LaunchedEffect(Unit) {
        permissionLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
    }

    // Restarts when the room id or the grant flag changes; while the flag is false the block does
    // nothing.
    LaunchedEffect(matrixRoomId, permissionsGranted.value) {
        if (permissionsGranted.value) {
            viewModel.fetchToken(matrixRoomId)
        }
    }

    BackHandler { onEnd() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBackground)
            .statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The branch order sets precedence: a denial hides any error, an error hides loading, and
        // the WebView is built only when none of them holds.
        when {
            // Until the user has answered, the spinner shows; a denial shows this message, since no
            // token is fetched then.
            !permissionsGranted.value && permissionsAnswered.value -> {
                Text("Нужны разрешения на микрофон", modifier = Modifier.align(Alignment.Center), color = TextSecondary)
            }
            state.error != null -> {
                Text("Ошибка: ${state.error}", modifier = Modifier.align(Alignment.Center), color = DangerRed)
            }
            state.isLoading -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = AccentBlue,
                )
            }
            else -> {
                // Form encoding turns a space into '+' and non-ASCII letters into UTF-8 percent
                // escapes, so "Team chat" becomes "Team+chat".
                val encodedTitle = URLEncoder.encode(roomDisplayName, "UTF-8")
                val encodedUrl = URLEncoder.encode(state.livekitUrl, "UTF-8")
                val url = "${BuildConfig.COURIER_API_URL}/group-call.html" +
                    "?token=${state.token}" +
                    "&url=$encodedUrl" +
                    "&title=$encodedTitle"
                // The factory runs only when this AndroidView enters composition, so the URL
                // captured there is loaded once; later recompositions do not reload the page.
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            layoutParams = android.view.ViewGroup.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            )
                            settings.javaScriptEnabled = true
                            // Lets the page start call audio and video without the user tapping
                            // inside it.
                            settings.mediaPlaybackRequiresUserGesture = false
                            settings.domStorageEnabled = true
                            settings.allowFileAccess = true
                            settings.allowContentAccess = true
                            webChromeClient = object : android.webkit.WebChromeClient() {
                                // Grants every resource the page asks for; the app-level
                                // microphone grant comes from the launcher above.
                                override fun onPermissionRequest(request: android.webkit.PermissionRequest) {
                                    request.grant(request.resources)
                                }
                                override fun onPermissionRequestCanceled(request: android.webkit.PermissionRequest) {}
                            }
                            // Registered before loadUrl, so the page can call this object by the
                            // name "MessioGroupCall" from its first load.
                            addJavascriptInterface(object {
                                @android.webkit.JavascriptInterface
                                fun onDisconnected() {
                                    // Bridge methods are called on a WebView background thread, so
                                    // onEnd is posted to the view's UI thread.
                                    post { onEnd() }
                                }
                                @android.webkit.JavascriptInterface
                                fun onConnected() {}
                            }, "MessioGroupCall")
                            loadUrl(url)
                            webViewState.value = this
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }

    // Keyed on Unit, so the cleanup runs only when the whole screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            // The typeof check keeps this from throwing when the page has not defined leaveCall,
            // for example before it has finished loading.
            webViewState.value?.evaluateJavascript("if(typeof leaveCall==='function')leaveCall()", null)
            webViewState.value?.destroy()
        }
    }
}

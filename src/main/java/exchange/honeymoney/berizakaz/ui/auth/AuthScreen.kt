/*
 * Draws the sign-in flow from AuthViewModel's state. While the session check runs, it shows a
 * splash and returns early. Otherwise it shows a login form whose fields and button are disabled
 * during a sign-in attempt. The typed login and password live in rememberSaveable state inside the
 * composable, not in the view model, and reach signIn only when the button is pressed. The screen
 * is left through a LaunchedEffect keyed on isLoggedIn rather than from the button, so a restored
 * session and a fresh sign-in leave by the same path.
 */
package exchange.honeymoney.berizakaz.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * Splash while the stored session is checked, then the sign-in form. onLoginSuccess runs whenever
 * isLoggedIn turns true, after a restored session as well as after a sign-in.
 */
@Composable
fun AuthScreen(
    onLoginSuccess: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. Changes
    // made in the background are picked up as the latest value when the screen returns.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed login across configuration changes and process recreation.
    // The view model sees it only when the button is pressed.
    var identifier by rememberSaveable { mutableStateOf("") }
    // The password is saved the same way, so it survives rotation along with the login.
    var password by rememberSaveable { mutableStateOf("") }

    // The effect restarts only when isLoggedIn changes, and it also runs each time the composable
    // enters composition with the flag already true. onLoginSuccess can therefore be called more
    // than once for the same login.
    LaunchedEffect(state.isLoggedIn) {
        if (state.isLoggedIn) onLoginSuccess()
    }

    // The early return skips building fieldColors and the whole form during the check. The
    // remembered identifier and password above are still created first, because they come before
    // this branch.
    if (state.isCheckingSession) {
        Box(
            Modifier.fillMaxSize().background(DarkBackground),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("BeriZakaz", color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(24.dp))
                CircularProgressIndicator(color = AccentBlue, strokeWidth = 3.dp)
            }
        }
        return
    }

    // One color set is passed to both fields so their borders and labels match when focused and
    // unfocused. It is rebuilt on each recomposition of the form.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = TextPrimary,
        unfocusedTextColor = TextPrimary,
        cursorColor = AccentBlue,
        focusedBorderColor = AccentBlue,
        unfocusedBorderColor = TextHint,
        focusedLabelColor = AccentBlue,
        unfocusedLabelColor = TextSecondary
    )

    // The column is centered vertically, and its 32 dp side padding is the only horizontal margin
    // for the full-width fields and button.
    Column(
        Modifier.fillMaxSize().background(DarkBackground).padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("BeriZakaz", color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(32.dp))
        // Both fields are disabled while isLoading, so the input cannot be edited while a request
        // is running.
        OutlinedTextField(
            value = identifier,
            onValueChange = { identifier = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Логин") },
            singleLine = true,
            enabled = !state.isLoading,
            shape = RoundedCornerShape(12.dp),
            colors = fieldColors
        )
        Spacer(Modifier.height(12.dp))
        // PasswordVisualTransformation only masks what is drawn; password still holds the plain
        // text that is passed to signIn.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Пароль") },
            singleLine = true,
            enabled = !state.isLoading,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            shape = RoundedCornerShape(12.dp),
            colors = fieldColors
        )
        // Only the latest attempt's error is shown; signIn clears it when a new attempt starts.
        if (state.error != null) {
            Spacer(Modifier.height(12.dp))
            // The !! is needed because state is a delegated property, which Kotlin cannot
            // smart-cast after the null check above.
            Text(state.error!!, color = DangerRed, fontSize = 14.sp)
        }
        Spacer(Modifier.height(24.dp))
        // No blank check is made here; both values go to signIn exactly as typed, untrimmed.
        Button(
            onClick = { viewModel.signIn(identifier, password) },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !state.isLoading,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AccentBlue)
        ) {
            Text("Войти", fontSize = 16.sp)
        }
        // A second, smaller spinner under the button shows that an attempt is in progress,
        // alongside the disabled controls.
        if (state.isLoading) {
            Spacer(Modifier.height(16.dp))
            CircularProgressIndicator(Modifier.size(24.dp), color = AccentBlue, strokeWidth = 2.dp)
        }
    }
}

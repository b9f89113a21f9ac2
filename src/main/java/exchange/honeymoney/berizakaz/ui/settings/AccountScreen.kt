/*
 * Profile editing screen backed by AccountViewModel. The screen reads the view model's state and
 * sends each edit back through its update and upload calls. hasChanges compares the edited fields
 * with the loaded user and is handed to the top bar actions. An image picked through the system
 * content picker is read into memory and passed to uploadAvatar. SettingsTextField,
 * SettingsReadOnlyField and their shared colours give the settings screens one field style.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * Edits the name, bio, phone and avatar. Only onBack leaves the screen; saving stays here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreen(
    onBack: () -> Unit,
    viewModel: AccountViewModel = hiltViewModel()
) {
    // The State object is kept whole, not delegated, so it can be passed to the helper
    // composables, which read value themselves.
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current
    // The picked image is read whole and handed to the view model with the type the content
    // resolver reports for it. Cancelling the picker gives null and uploads nothing.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // openInputStream can return null, which skips the upload. use closes the stream even
            // if reading fails, and readBytes holds the whole file in memory.
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
            if (bytes != null) viewModel.uploadAvatar(bytes, mimeType)
        }
    }
    // A null server value counts as "", the same way saveProfile compares the phone.
    val user = state.value.user
    // For example, a null bio on the server with an empty bio field counts as unchanged, and
    // typing one letter makes hasChanges true.
    val hasChanges = state.value.displayName != (user?.name ?: "") ||
        state.value.bio != (user?.bio ?: "") ||
        state.value.phone != (user?.phone ?: "")

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Учётная запись") },
                navigationIcon = { AccountScreenBackButton(onBack) },
                actions = { AccountScreenActions(hasChanges, viewModel, state) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface,
                    titleContentColor = TextPrimary
                )
            )
        },
        containerColor = DarkBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // The edit section gets the context and the picker launcher, so the avatar button
            // inside it can start the same picker defined above.
            AccountEditSection(state, viewModel, context, imagePicker)
            Spacer(Modifier.height(12.dp))
            // The field shows state.phone, and each keystroke goes only to updatePhone. The text
            // changes once the view model updates its state.
            SettingsTextField(
                label = "Телефон",
                value = state.value.phone,
                onValueChange = { viewModel.updatePhone(it) }
            )
            Spacer(Modifier.height(12.dp))
            // Content is called with an AccountSettingsFields built from the same state object as
            // its receiver.
            with(AccountSettingsFields(state)) { Content() }
            // saveSuccess stays true until the next edit, so the note shows until then.
            if (state.value.saveSuccess) {
                Text("Изменения сохранены", color = AccentGreen, fontSize = 14.sp, modifier = Modifier.padding(12.dp))
            }
            // This check is separate from the success note, so both lines show if saveSuccess and
            // error are set together.
            if (state.value.error != null) {
                AccountErrorText(state).Content()
            }
        }
    }
}

/**
 * The text shown is always value; each keystroke only goes to onValueChange.
 */
@Composable
fun SettingsTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String? = null
) {
    // A controlled field: without a caller that writes the new text back into value, typing would
    // show no change.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it, color = TextHint) } },
        colors = settingsFieldColors()
    )
}

/** Same look as SettingsTextField, but the value cannot be edited. */
@Composable
fun SettingsReadOnlyField(label: String, value: String) {
    // The no-op callback and readOnly = true keep the text fixed, while the field can still take
    // focus and have its text selected.
    OutlinedTextField(
        value = value,
        onValueChange = {},
        modifier = Modifier.fillMaxWidth(),
        readOnly = true,
        label = { Text(label) },
        colors = settingsFieldColors()
    )
}

/**
 * Shared by both field kinds so they match: accent blue when focused, the hint colour otherwise.
 */
@Composable
private fun settingsFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary,
    cursorColor = AccentBlue,
    focusedBorderColor = AccentBlue, unfocusedBorderColor = TextHint,
    focusedLabelColor = AccentBlue, unfocusedLabelColor = TextHint,
)

/** Content of the avatar upload button. */
@Composable
fun RowScope.AccountButtonContent() {
    // The RowScope receiver means this must be called inside a Row, such as a button's content
    // lambda.
    Icon(Icons.Default.PhotoCamera, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Загрузить фото")
}

/*
 * Renders the profile editing block of the account settings screen inside a caller's column: a
 * hint line, an avatar with an upload button, and text fields for display name and bio. Everything
 * shown is read from the observed AccountState, so each change the view model publishes recomposes
 * the section. Edits flow the other way through AccountViewModel's update methods. Picking a new
 * avatar only launches the supplied image picker; the caller's launcher callback receives the
 * chosen Uri, and the isUploading flag drives the spinner overlay and the disabled button.
 */
package exchange.honeymoney.berizakaz.ui.settings

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * Declared on ColumnScope so it can use Modifier.weight on its row, and its children stack in the
 * caller's column rather than one of its own.
 */
@Composable
fun ColumnScope.AccountEditSection(
    state: State<AccountState>,
    viewModel: AccountViewModel,
    context: Context,
    imagePicker: ManagedActivityResultLauncher<String, Uri?>
) {

    // Section header
    Text(
        text = "Так вас видят другие пользователи приложения.",
        fontSize = 13.sp,
        color = TextHint,
        modifier = Modifier.padding(bottom = 16.dp)
    )

    // Avatar + Upload button row
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Fixed 72dp square; every layer inside fills it and clips to a circle, so the avatar, the
        // initial and the overlay all occupy the same disc.
        Box(
            modifier = Modifier.size(72.dp),
            contentAlignment = Alignment.TopStart
        ) {
            val avatarUrl = state.value.user?.avatarUrl
            if (avatarUrl != null) {
                // Relative avatar paths are resolved against the API host
                val imageUrl = if (avatarUrl.startsWith("http")) avatarUrl
                               else "${BuildConfig.COURIER_API_URL}${avatarUrl}"
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = "Аватар",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Fallback when the user has no avatar URL, including when user itself is null.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(AccentGreen),
                    contentAlignment = Alignment.Center
                ) {
                    // Shows the first character of the display name, e.g. "anna" gives "A"; an
                    // empty name gives an empty string, so the green circle shows no letter.
                    Text(
                        text = state.value.displayName.take(1).uppercase(),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )
                }
            }

            // Upload overlay when uploading
            if (state.value.isUploading) {
                // Declared after the avatar in the same Box, so it draws on top and dims it at 60%
                // opacity while the upload runs.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(DarkBackground.copy(alpha = 0.6f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = AccentBlue,
                        strokeWidth = 2.dp
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // Disabled during an upload, so no second image can be picked until isUploading clears.
        // weight(1f) gives it the row width left after the 72dp avatar and 16dp spacer.
        OutlinedButton(
            onClick = { imagePicker.launch("image/*") },
            modifier = Modifier.weight(1f),
            enabled = !state.value.isUploading,
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = AccentBlue),
            content = { AccountButtonContent() })
    }


    // Controlled field: it shows state.value.displayName, so typed text appears only after
    // updateDisplayName has updated the state.
    SettingsTextField(
        label = "Отображаемое имя",
        value = state.value.displayName,
        onValueChange = { viewModel.updateDisplayName(it) })

    Spacer(modifier = Modifier.height(12.dp))

    // Same controlled pattern for bio; the placeholder shows only while the value is empty.
    SettingsTextField(
        label = "О себе",
        value = state.value.bio,
        onValueChange = { viewModel.updateBio(it) },
        placeholder = "Расскажите о себе..."
    )
}

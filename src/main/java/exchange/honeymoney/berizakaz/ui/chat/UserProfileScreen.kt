/*
 * Shows another user's profile: a loading spinner until the view model's user flow emits a value,
 * then a scrolling column with a coloured initial avatar, the name, online status, action buttons,
 * optional info fields and a list of settings rows. The message button asks the view model to
 * create a direct-message room. When the room id flow turns non-null, the screen hands that id to
 * onOpenChat, so navigation is driven by state rather than by the click itself. ProfileAction,
 * InfoField and ActionRow are internal layout pieces, and translateRole turns role codes into
 * Russian labels.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * Takes its data only from the view model, and the back arrow calls onBack directly. Because
 * onOpenChat defaults to a no-op, a caller that leaves it out stays on this screen after a room is
 * created.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserProfileScreen(
    login: String,
    onBack: () -> Unit,
    onOpenChat: (roomId: String) -> Unit = {},
    viewModel: UserProfileViewModel = hiltViewModel(),
) {
    // Both flows are collected with the lifecycle, so collection pauses while the screen is below
    // the started state. A null user is treated as still loading.
    val user by viewModel.user.collectAsStateWithLifecycle()
    // The effect below is keyed on this id, so it runs once per distinct value. A null id is
    // skipped by let, and re-emitting the same id does not navigate again.
    val createdRoom by viewModel.createdRoomId.collectAsStateWithLifecycle()

    // Переход в чат, как только комната создана.
    LaunchedEffect(createdRoom) { createdRoom?.let(onOpenChat) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground)
            )
        },
        containerColor = DarkBackground,
    ) { padding ->
        val u = user
        // Reading user into the local u lets the non-null smart cast hold for the rest of the
        // lambda, since a delegated property cannot be smart-cast.
        if (u == null) {
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = AccentBlue, strokeWidth = 3.dp)
            }
            // Ends the content lambda early, so the profile column below is never composed while
            // the user is missing.
            return@Scaffold
        }

        // A negative name hash still yields a valid colour index because abs is applied after the
        // remainder. For example, -7 % 5 is -2, which gives index 2.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The avatar colour below is abs(name.hashCode() % SenderColors.size), so the same
            // name always maps to the same colour; for example, a hash of 7 with 5 colours picks
            // index 2.
            Spacer(Modifier.height(20.dp))

            // Крупный аватар
            Box(
                Modifier
                    .size(100.dp)
                    .clip(CircleShape)
                    .background(SenderColors[kotlin.math.abs(u.name.hashCode() % SenderColors.size)]),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the first character of the name in upper case, so "maria" gives "M".
                Text(u.name.take(1).uppercase(), color = TextPrimary, fontSize = 40.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(Modifier.height(14.dp))
            Text(u.name, color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            // Only a value of exactly true counts as online and turns the label green. Any other
            // value shows the offline text in the secondary colour.
            Text(
                if (u.isOnline == true) "в сети" else "не в сети",
                color = if (u.isOnline == true) AccentGreen else TextSecondary,
                fontSize = 14.sp,
            )

            Spacer(Modifier.height(20.dp))

            // Кнопки действий
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 32.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // The click only starts room creation in the view model. The switch to the chat
                // happens later, through createdRoomId and the effect above.
                ProfileAction(Icons.AutoMirrored.Filled.Chat, "Сообщение") { viewModel.createDm() }
                ProfileAction(Icons.Default.Call, "Звонок") { }
                ProfileAction(Icons.Default.MoreHoriz, "Ещё") { }
            }

            Spacer(Modifier.height(20.dp))

            // Информация
            Surface(Modifier.fillMaxWidth(), color = DarkSurface) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.Start) {
                    // Each field appears only when its value is non-null, and the login gets an @
                    // prefix, so "ivan" shows as "@ivan". The first three fields add a 12 dp gap
                    // after themselves; the role does not.
                    u.login?.let { InfoField("username", "@$it"); Spacer(Modifier.height(12.dp)) }
                    // Bio is also hidden when it is empty or contains only whitespace.
                    u.bio?.takeIf { it.isNotBlank() }?.let { InfoField("био", it); Spacer(Modifier.height(12.dp)) }
                    u.email?.let { InfoField("email", it); Spacer(Modifier.height(12.dp)) }
                    u.role?.let { InfoField("роль", translateRole(it)) }
                }
            }

            Spacer(Modifier.height(8.dp))
            // Three settings rows, each tinted with its own colour for both icon and text.
            Surface(Modifier.fillMaxWidth(), color = DarkSurface) {
                Column {
                    ActionRow(Icons.Default.NotificationsNone, "Уведомления", AccentBlue) { }
                    ActionRow(Icons.Default.Lock, "Шифрование сквозное (E2E)", AccentGreen) { }
                    ActionRow(Icons.Default.Block, "Заблокировать", Color.Red) { }
                }
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Round icon button with a caption beneath it. Clip comes before clickable so the press ripple
 * keeps the rounded corners, and padding comes after clickable so the padded area is part of the
 * touch target.
 */
@Composable
internal fun ProfileAction(icon: ImageVector, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Surface(Modifier.size(52.dp), shape = CircleShape, color = DarkSurface) {
            Box(contentAlignment = Alignment.Center) {
                // The caption doubles as the icon's content description for accessibility
                // services.
                Icon(icon, label, Modifier.size(24.dp), tint = AccentBlue)
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(label, color = TextSecondary, fontSize = 12.sp)
    }
}

/**
 * Two-line label and value block used in the info card, with the label smaller than the value and
 * drawn in the hint colour.
 */
@Composable
internal fun InfoField(label: String, value: String) {
    Column(horizontalAlignment = Alignment.Start) {
        Text(label, color = TextHint, fontSize = 12.sp)
        Spacer(Modifier.height(2.dp))
        Text(value, color = TextPrimary, fontSize = 15.sp)
    }
}

/**
 * Full-width clickable row whose whole area, including its padding, responds to taps because
 * padding is applied after clickable.
 */
@Composable
internal fun ActionRow(icon: ImageVector, text: String, tint: Color, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Content description is null because the text beside the icon already names the row.
        Icon(icon, modifier = Modifier.size(24.dp), contentDescription = null, tint = tint)
        Spacer(Modifier.width(16.dp))
        Text(text, color = tint, fontSize = 15.sp)
    }
}

/**
 * Maps role codes to Russian display names by exact, case-sensitive match. Any other string, for
 * example "manager" or "Admin", is shown unchanged.
 */
private fun translateRole(role: String): String = when (role) {
    "dispatcher" -> "Координатор"
    "admin" -> "Администратор"
    "security" -> "Безопасность"
    "courier" -> "Курьер"
    "collector" -> "Сборщик"
    else -> role
}

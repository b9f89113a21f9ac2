/*
 * Builds the profile hub as a scrollable column of DarkSurface cards separated by gaps, where each
 * row hands a fixed route string to onNavigate and leaves the routing to the caller. The header
 * reads the view model's user state and shows placeholders while that value is null. Logout goes
 * through viewModel.logout, which receives onLogout as its callback instead of navigating here.
 * SettingsItem and ThinDivider lay out every row and separator the same way, and translateRole
 * turns role codes into display labels.
 */
package exchange.honeymoney.berizakaz.ui.profile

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * All three callbacks default to no-ops, so a caller can omit any of them. onNavigate receives
 * plain route strings, and nothing here checks that a route exists.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onMenuClick: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
    onLogout: () -> Unit = {},
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // The delegate reads the latest collected value, so the header recomposes whenever the user
    // changes. Collection stops while the lifecycle is below STARTED, and the last value stays
    // shown.
    val user by viewModel.user.collectAsStateWithLifecycle()

    // The content lambda's padding is applied to the column so that the first card starts below
    // the top app bar instead of under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Мой профиль", style = MaterialTheme.typography.titleLarge) },
                navigationIcon = { IconButton(onClick = onMenuClick) { Icon(Icons.Default.Menu, null, tint = TextSecondary) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkSurface, titleContentColor = TextPrimary),
            )
        },
        containerColor = DarkBackground,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {

            // ── User profile header ──
            Surface(Modifier.fillMaxWidth().clickable { onNavigate("settings_account") }, color = DarkSurface) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The Box clips to a circle before drawing the background, so the translucent
                    // accent fill appears as a round badge and not a square.
                    Box(Modifier.size(50.dp).clip(CircleShape).background(AccentBlue.copy(alpha = 0.2f)),
                        contentAlignment = Alignment.Center) {
                        // take(2) keeps the first two characters of the whole name, not one
                        // initial per word: "Иван Петров" gives "ИВ". An empty name gives an empty
                        // badge, because only a null user or a null name falls back to "?".
                        Text(user?.name?.take(2)?.uppercase() ?: "?", color = AccentBlue, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(14.dp))
                    // weight(1f) makes the text column take the free width, which pushes the
                    // chevron to the far right edge.
                    Column(Modifier.weight(1f)) {
                        // An em dash stands in for the name until the user value arrives, so the
                        // row keeps its height.
                        Text(user?.name ?: "—", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Text("Личные данные", color = TextHint, fontSize = 12.sp)
                    }
                    Icon(Icons.Default.ChevronRight, null, Modifier.size(20.dp), tint = TextHint)
                }
            }

            // Each gap lets DarkBackground show between the DarkSurface cards, so the groups read
            // as separate blocks.
            Spacer(Modifier.height(8.dp))

            // ── Account ──
            Surface(Modifier.fillMaxWidth(), color = DarkSurface) {
                // The vertical padding gives the first and last rows some space from the card
                // edges. The logout card has a single row and leaves it out.
                Column(Modifier.padding(vertical = 4.dp)) {
                    // This row opens the same route as a tap on the header card, so the header and
                    // this row are two ways into the same screen.
                    SettingsItem(Icons.Default.AccountCircle, "Данные аккаунта", onClick = { onNavigate("settings_account") })
                    ThinDivider()
                    SettingsItem(Icons.Default.BarChart, "Статистика", onClick = { onNavigate("settings_statistics") })
                    ThinDivider()
                    SettingsItem(Icons.Default.AccountBalanceWallet, "Зарплата", onClick = { onNavigate("settings_salary") })
                    ThinDivider()
                    SettingsItem(Icons.Default.Notifications, "Уведомления и звуки", onClick = { onNavigate("settings_notifications") })
                }
            }

            Spacer(Modifier.height(8.dp))

            // ── Settings ──
            Surface(Modifier.fillMaxWidth(), color = DarkSurface) { ProfileSettingsAccountGroup(onNavigate) }
            Spacer(Modifier.height(8.dp))
            Surface(Modifier.fillMaxWidth(), color = DarkSurface) { ProfileSettingsSecurityGroup(onNavigate) }

            Spacer(Modifier.height(8.dp))

            // ── Support ──
            Surface(Modifier.fillMaxWidth(), color = DarkSurface) {
                Column(Modifier.padding(vertical = 4.dp)) {
                    SettingsItem(Icons.Default.Chat, "Чат с поддержкой", onClick = { onNavigate("settings_support") })
                    ThinDivider()
                    SettingsItem(Icons.Default.BugReport, "Что-то не работает?", onClick = { onNavigate("settings_bug_report") })
                }
            }

            Spacer(Modifier.height(8.dp))

            // ── More ──
            Surface(Modifier.fillMaxWidth(), color = DarkSurface) {
                Column(Modifier.padding(vertical = 4.dp)) {
                    SettingsItem(Icons.Default.Language, "Язык", onClick = { onNavigate("settings_language") })
                    ThinDivider()
                    SettingsItem(Icons.Default.Brush, "Тёмная тема", onClick = { onNavigate("settings_theme") })
                    ThinDivider()
                    SettingsItem(Icons.Default.Map, "Выбор карты", onClick = { onNavigate("settings_map") })
                }
            }

            Spacer(Modifier.height(8.dp))

            // ── Logout ──
            Surface(Modifier.fillMaxWidth(), color = DarkSurface) {
                Column {
                    // Logout makes no onNavigate call here; onLogout runs once the view model
                    // has cleared the session.
                    SettingsItem(Icons.Default.Logout, "Выход", tint = DangerRed, onClick = { viewModel.logout(onLogout) })
                }
            }

            // The larger gap sets the version line apart from the last card.
            Spacer(Modifier.height(24.dp))

            // ── Version ──
            Text("Messio v${BuildConfig.VERSION_NAME}", Modifier.align(Alignment.CenterHorizontally)
                .clickable { onNavigate("settings_about") }.padding(bottom = 16.dp),
                color = TextHint, fontSize = 13.sp)
        }
    }
}

// ── Reusable composables ──

@Composable
internal fun SettingsItem(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    tint: Color = TextSecondary,
    onClick: () -> Unit = {},
) {
    // clickable comes before padding in the modifier chain, so the ripple and the touch target
    // cover the padded area as well as the content.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(24.dp), tint = tint)
        Spacer(Modifier.width(20.dp))
        Column(Modifier.weight(1f)) {
            // A row is treated as a danger row only when its tint equals DangerRed. That one color
            // both recolors the title here and hides the chevron below, so there is no separate
            // flag for it. Any other tint leaves the title in TextPrimary.
            Text(title, color = if (tint == DangerRed) DangerRed else TextPrimary, fontSize = 15.sp)
            // The subtitle line is left out only when it is null. An empty string still adds a
            // blank second line.
            if (subtitle != null) Text(subtitle, color = TextHint, fontSize = 12.sp)
        }
        // Danger rows such as logout run an action and do not open a screen, so they get no
        // chevron.
        if (tint != DangerRed) Icon(Icons.Default.ChevronRight, null, Modifier.size(20.dp), tint = TextHint)
    }
}

/**
 * The 60dp start inset equals the row's 16dp padding plus the 24dp icon plus the 20dp spacer. The
 * line therefore starts under the titles and not under the icons. If the row layout changes, this
 * inset must change with it.
 */
@Composable
fun ThinDivider() = HorizontalDivider(Modifier.padding(start = 60.dp), color = Divider, thickness = 0.5.dp)

/**
 * The match is exact and case-sensitive, so any code not listed is returned unchanged. For
 * example, "driver" stays "driver" and "Courier" stays "Courier".
 */
fun translateRole(role: String) = when (role) {
    "courier" -> "Курьер"; "curator" -> "Куратор"; "dispatcher" -> "Координатор"
    "admin" -> "Администратор"; "security" -> "Безопасность"; "collector" -> "Сборщик"
    "accountant" -> "Бухгалтер"
    else -> role
}

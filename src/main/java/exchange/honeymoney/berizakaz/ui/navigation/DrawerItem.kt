/*
 * Fixed set of drawer entries. Each pairs a display label and icon with a route string and an
 * optional list of role names.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SupervisedUserCircle
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.ui.graphics.vector.ImageVector

enum class DrawerItem(
    val label: String,
    val icon: ImageVector,
    val route: String,
    val requiredRoles: List<String>? = null
) {
    CHATS("Чаты", Icons.AutoMirrored.Filled.Chat, "tab_chats"),
    CHANNELS("Каналы", Icons.Default.Campaign, "tab_channels"),
    CONFERENCES("Конференции", Icons.Default.VideoCall, "tab_conferences"),
    ACCOUNTS("Аккаунты", Icons.Default.SupervisedUserCircle, "tab_accounts", listOf("admin", "curator")),
    MAP("Карта", Icons.Default.Map, "tab_map", listOf("admin", "curator", "dispatcher")),
    FINANCE("Финансы", Icons.Default.AccountBalanceWallet, "tab_finance"),
    RECORDINGS("Записи", Icons.Default.FolderOpen, "tab_recordings"),
    PROXY("VPN и Прокси", Icons.Default.Lock, "tab_proxy"),
    /**
     * Unlike the other entries, this route does not follow the constant's name ("tab_profile", not
     * "tab_settings"), so any code matching routes must use this exact string.
     */
    SETTINGS("Настройки", Icons.Default.Settings, "tab_profile")
}

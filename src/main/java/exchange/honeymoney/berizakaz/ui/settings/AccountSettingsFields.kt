/*
 * Shows two read-only settings rows, username and role, built from the user held in AccountState,
 * with a 12dp gap between them.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.ui.profile.translateRole

internal class AccountSettingsFields(private val state: State<AccountState>) {
    @Composable
    fun ColumnScope.Content() {
        // The username is "@" plus the login, or the id when the login is null (id 42 gives
        // "@42"), and "..." while no user is loaded.
        SettingsReadOnlyField(
            "Имя пользователя",
            state.value.user?.let { "@${it.login ?: it.id}" } ?: "...")
        Spacer(Modifier.height(12.dp))
        // A null user or role shows a dash.
        SettingsReadOnlyField("Роль", state.value.user?.role?.let { translateRole(it) } ?: "—")
    }
}

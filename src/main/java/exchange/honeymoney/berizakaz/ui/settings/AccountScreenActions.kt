/*
 * Adds a save action to a row only when there are unsaved changes, and sends its click to the view
 * model's saveProfile.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun RowScope.AccountScreenActions(
    hasChanges: Boolean,
    viewModel: AccountViewModel,
    state: State<AccountState>
) {
    if (hasChanges) {
        IconButton(
            onClick = { viewModel.saveProfile() },
            enabled = !state.value.isSaving,
            content = { AccountScreenSaveIcon(state) }
        )
    }
}

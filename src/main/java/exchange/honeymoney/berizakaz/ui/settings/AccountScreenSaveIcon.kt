/*
 * Picks the save button's icon from the account state: a small progress spinner while a save runs,
 * and a check mark otherwise, both in AccentBlue.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue

@Composable
internal fun AccountScreenSaveIcon(
    state: State<AccountState>
) {
    // Reading state.value here makes this composable recompose when isSaving changes, which swaps
    // the spinner and the check mark.
    if (state.value.isSaving) {
        // The spinner is 20 dp with a 2 dp stroke, so it stays compact inside the button.
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = AccentBlue, strokeWidth = 2.dp)
    } else {
        Icon(imageVector = Icons.Default.Check, contentDescription = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", tint = AccentBlue)
    }
}

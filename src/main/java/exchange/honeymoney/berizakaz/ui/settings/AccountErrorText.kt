/*
 * Shows the account error message from the shared AccountState holder as red, padded text, reading
 * it again each time it recomposes.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import exchange.honeymoney.berizakaz.ui.theme.DangerRed

internal class AccountErrorText(private val state: State<AccountState>) {
    @Composable
    fun Content() {
        // Call Content only while error is non-null, because the !! throws a NullPointerException
        // otherwise.
        Text(
            state.value.error!!,
            color = DangerRed,
            fontSize = 14.sp,
            modifier = Modifier.padding(12.dp)
        )
    }
}

/*
 * Renders a user's name as 12.sp text in TextPrimary; the remove-user chip uses it as its label.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

@Composable
internal fun NewChatDialogUserName(user: UserDto) {
    Text(
            text = user.name,
            color = TextPrimary,
            fontSize = 12.sp,
    )
}

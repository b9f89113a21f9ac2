/*
 * Wraps one user's details in a full-width dark surface for use as a lazy-list item.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface

/**
 * Holds only the user and hands all field layout to ChatInfoUserDetails.
 */
internal class ChatInfoUserItem(
    private val user: UserDto,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Full-width DarkSurface background behind the user details; a new ChatInfoUserDetails is
        // created on each recomposition.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = DarkSurface,
            content = { ChatInfoUserDetails(user).Content() },
        )
    }
}

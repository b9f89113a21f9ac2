/*
 * Lists a user's profile fields as labelled InfoField entries in a padded column, skipping each
 * field whose value is absent. The login is shown with an @ prefix, and the role goes through
 * translateRole before display.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.profile.translateRole

internal class ChatInfoUserDetails(
    private val user: UserDto,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (user.login != null) {
                InfoField("username", "@${user.login}")
                Spacer(Modifier.height(12.dp))
            }
            // The bio is skipped when it is null or blank, but the login, email and phone are
            // skipped only when null, so an empty string still shows an empty field.
            if (!user.bio.isNullOrBlank()) {
                InfoField("био", user.bio)
                Spacer(Modifier.height(12.dp))
            }
            if (user.email != null) {
                InfoField("email", user.email)
                Spacer(Modifier.height(12.dp))
            }
            if (user.phone != null) {
                InfoField("телефон", user.phone)
                Spacer(Modifier.height(12.dp))
            }
            // The role is the only field with no trailing spacer. When role is null, the column
            // ends with the 12dp spacer of the last field shown.
            if (user.role != null) {
                InfoField("роль", translateRole(user.role))
            }
        }
    }
}

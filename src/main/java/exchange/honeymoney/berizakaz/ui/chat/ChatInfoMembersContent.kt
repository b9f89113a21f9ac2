/*
 * Shows a group chat's type, member count and, when a creator ID is known, its owner in a padded
 * column, reading ChatInfoState on each recomposition.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ChatInfoMembersContent(private val state: State<ChatInfoState>) {

    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            InfoField("тип", "Групповой чат")
            Spacer(Modifier.height(12.dp))
            // The count comes from memberCount, not from counting the members list.
            InfoField("участников", state.value.memberCount.toString())
            // With a null creatorId the owner field and its spacer are skipped; for the fallback,
            // an ID like "@user:host" yields "user".
            state.value.creatorId?.let {
                Spacer(Modifier.height(12.dp))
                // Without a creator's display name, show the part of the ID before ':' without the leading '@'
                val ownerName = state.value.members.find { it.isCreator }?.displayName ?:
                it.split(":")[0].removePrefix("@")
                InfoField("владелец", ownerName)
            }
        }
    }
}

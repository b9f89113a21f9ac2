/*
 * Shows a suggestion list of chat members while the user types an @-mention at the end of the
 * input, and passes the chosen member's login and display name to onMentionSelected. The query is
 * the text after the last "@" and is recomputed only when inputText changes. Members are matched
 * by a case-insensitive substring on display name or login.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface

/**
 * Emits no UI at all in three cases: no pending query, an empty member list, or no matches.
 */
@Composable
fun MentionOverlay(
    inputText: String,
    members: List<MentionUser>,
    onMentionSelected: (String, String) -> Unit,  // (login, displayName)
) {
    // Find the "@" trigger query
    val query = remember(inputText) {
        // Only the final "@" counts, so "hi @bob @al" gives the query "al".
        val atIndex = inputText.lastIndexOf("@")
        if (atIndex < 0) return@remember null
        val afterAt = inputText.substring(atIndex + 1)
        // No spaces in query = still typing
        if (afterAt.contains(" ") || afterAt.contains("\n")) return@remember null
        afterAt
    }

    if (query == null || members.isEmpty()) return

    // A bare "@" gives an empty query, which lists every member unfiltered.
    val filtered = if (query.isEmpty()) members
    else members.filter {
        it.displayName.contains(query, ignoreCase = true) ||
        it.login.contains(query, ignoreCase = true)
    }
    if (filtered.isEmpty()) return

    Surface(
        modifier  = Modifier.fillMaxWidth(),
        shape     = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
        color     = DarkSurface,
        shadowElevation = 8.dp,
    ) {
        // Caps the list at 200dp, and longer lists scroll within it.
        LazyColumn(modifier = Modifier.heightIn(max = 200.dp)) {
            items(filtered) { user ->
                val isAi = user.displayName.contains("AI", ignoreCase = true) ||
                           user.login.contains("ai", ignoreCase = true)
                // The whole row is the tap target and passes login first, then display name.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onMentionSelected(user.login, user.displayName) }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The shared "__ai__" key applies when the display name contains "AI" or the
                    // login contains "ai", both ignoring case, so a login like "kaitlyn" also
                    // takes it.
                    PeerAvatar(
                        avatarKey = if (isAi) "__ai__" else user.login,
                        size       = 28.dp,
                    )
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(
                            user.displayName,
                            color      = Color.White,
                            fontWeight = FontWeight.Medium,
                            fontSize   = 14.sp,
                        )
                        Text(
                            "@${user.login}",
                            color    = Color.Gray,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
    }
}

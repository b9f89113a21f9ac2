/*
 * Draws a round avatar from a single key string. The reserved key "__ai__" gets a robot icon on
 * the accent colour, and any other key gets its first letter on a colour picked by hash. Both
 * inner sizes scale with the size argument.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * Round avatar of a member: the key's first letter on its hash colour, or a robot on the accent
 * colour for the "__ai__" key.
 */
@Composable
internal fun PeerAvatar(avatarKey: String, size: Dp) {
    val isAi = avatarKey == "__ai__"
    // This uses the same hash-to-index formula as MemberRow and MessageBubble, so a key equal to a
    // sender name gets that sender's colour.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (isAi) AccentBlue else SenderColors[kotlin.math.abs(avatarKey.hashCode() % SenderColors.size)]),
        contentAlignment = Alignment.Center
    ) {
        if (isAi) {
            Icon(Icons.Default.SmartToy, contentDescription = null, modifier = Modifier.size(size * 0.6f), tint = TextPrimary)
        } else {
            // The letter is 45% of the size, read as sp, so a 40 dp avatar gets 18 sp text; the
            // robot icon above is 60% of the size.
            Text(
                text = avatarKey.take(1).uppercase(),
                color = TextPrimary,
                fontSize = (size.value * 0.45f).sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/*
 * Defines the app's fixed dark palette as top-level Compose colors, which Theme.kt maps into the
 * Material color scheme.
 */
package exchange.honeymoney.berizakaz.ui.theme

import androidx.compose.ui.graphics.Color

val DarkBackground    = Color(0xFF0E1621)
val DarkSurface       = Color(0xFF17212B)
val DarkSurfaceVariant = Color(0xFF1E2C3A)
val DarkCard          = Color(0xFF1D2733)

val AccentBlue  = Color(0xFF5EAADE)
val AccentGreen = Color(0xFF4DCD5E)

val BubbleOut = Color(0xFF2B5278)
val BubbleIn  = Color(0xFF182533)

val TextPrimary   = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFF6D8198)
val TextHint      = Color(0xFF546778)

val AccentWarning = Color(0xFFFFC56D)
val DangerRed     = Color(0xFFE05B4F)
/**
 * OnlineGreen and UnreadBadge repeat AccentGreen's value as separate constants, so editing one
 * leaves the others unchanged.
 */
val OnlineGreen   = Color(0xFF4DCD5E)
val UnreadBadge   = Color(0xFF4DCD5E)
val Divider       = Color(0xFF0D1520)
val DrawerHeader  = Color(0xFF1B2A3A)
val SearchBarBg   = Color(0xFF242F3D)
val InputBarBg    = Color(0xFF17212B)

/**
 * Eight entries, so any index into this list must stay within 0..7, for example by taking it
 * modulo the list size.
 */
val SenderColors = listOf(
    Color(0xFFE06C75),
    Color(0xFF61AFEF),
    Color(0xFF98C379),
    Color(0xFFE5C07B),
    Color(0xFFC678DD),
    Color(0xFF56B6C2),
    Color(0xFFD19A66),
    Color(0xFFBE5046)
)

/*
 * Applies the dark color scheme and AppTypography through MaterialTheme and, outside previews,
 * paints the host window's status and navigation bars with DarkSurface after composition.
 */
package exchange.honeymoney.berizakaz.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Maps the palette onto Material roles; roles not listed keep darkColorScheme's defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AccentBlue,
    onPrimary = TextPrimary,
    secondary = AccentGreen,
    onSecondary = TextPrimary,
    background = DarkBackground,
    onBackground = TextPrimary,
    surface = DarkSurface,
    onSurface = TextPrimary,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = TextSecondary,
    error = DangerRed,
    outline = Divider
)

@Composable
fun BeriZakazTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Edit mode is the layout preview, which has no Activity window to change.
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be the Activity itself, or the cast throws.
            val window = (view.context as Activity).window
            window.statusBarColor = DarkSurface.toArgb()
            window.navigationBarColor = DarkSurface.toArgb()
            // False keeps the status-bar icons light so they contrast with the dark bar.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = AppTypography,
        content = content
    )
}

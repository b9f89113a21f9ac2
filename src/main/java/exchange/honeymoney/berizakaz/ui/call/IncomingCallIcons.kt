/*
 * Holds the decline button's icon as a prebuilt composable lambda. IncomingCallActivity's call
 * screen casts this lambda and invokes it inside its red decline circle, so the glyph, size and
 * tint are set here rather than at the call site.
 */
package exchange.honeymoney.berizakaz.ui.call

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

object IncomingCallIcons {

    @JvmField
    val declineIcon = composableLambdaInstance(1384786857, false, @Composable {
        // This draws the decline icon at 32 dp, slightly larger than the 30 dp icons in
        // CallScreenIcons.
        Icon(
            imageVector = Icons.Default.CallEnd,
            contentDescription = "Отклонить",
            modifier = Modifier.size(32.dp),
            tint = TextPrimary,
        )
    })
}

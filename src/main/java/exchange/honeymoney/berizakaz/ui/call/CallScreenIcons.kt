/*
 * Holds three composable lambdas that draw the same 30 dp CallEnd icon tinted TextPrimary and
 * differ only in their accessibility label. Each is wrapped by composableLambdaInstance, a Compose
 * runtime internal API, under its own integer key. Each is exposed with @JvmField, so Java reads
 * it as a static field with no getter.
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

/**
 * Composable lambda constants with the call-end icons of CallScreen.kt's cancel, end and decline
 * buttons. Nothing reads them: CallScreen draws those buttons' icons itself.
 */
object CallScreenIcons {

    /** Cancel icon */
    @JvmField
    val cancelIcon =
        composableLambdaInstance(-2007189240, false, @Composable {
            // The label means "Cancel" for screen readers, and it is the only thing that sets this
            // lambda apart from the other two.
            Icon(
                imageVector = Icons.Default.CallEnd,
                contentDescription = "Отмена",
                modifier = Modifier.size(30.dp),
                tint = TextPrimary,
            )
        })

    /** End call icon */
    @JvmField
    val endCallIcon =
        composableLambdaInstance(235771716, false, @Composable {
            // Same icon, labelled "End".
            Icon(
                imageVector = Icons.Default.CallEnd,
                contentDescription = "Завершить",
                modifier = Modifier.size(30.dp),
                tint = TextPrimary,
            )
        })

    /** Decline icon */
    @JvmField
    val declineIcon =
        composableLambdaInstance(-1851162534, false, @Composable {
            // Same icon, labelled "Decline".
            Icon(
                imageVector = Icons.Default.CallEnd,
                contentDescription = "Отклонить",
                modifier = Modifier.size(30.dp),
                tint = TextPrimary,
            )
        })
}

/*
 * Holds reusable composable lambdas for the user profile screen. Each one is created once, when
 * the object is first accessed, and is then shared by every caller instead of being rebuilt on
 * each recomposition. Two of them wrap bodies defined in separate singletons. The third lays out
 * the profile's add-to-contacts and block actions.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.Divider

/**
 * The cast from composableLambdaInstance's return type to a plain two-argument function is
 * unchecked, so this suppression stops the compiler from warning about it.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$UserProfileScreenKt` {
    /**
     * The integer is the lambda's key in composition and false marks it as untracked; its body
     * comes from a separate singleton instance.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        299640089,
        false,
        `ComposableSingletons$UserProfileScreenKt$1`.INSTANCE,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        233208888,
        false,
        `ComposableSingletons$UserProfileScreenKt$2`.INSTANCE,
    ) as Function2<Composer, Int, Unit>

    // Profile actions: add to contacts and block; both clicks do nothing yet.
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -971898730,
        false,
        @Composable {
            // Top arrangement with start alignment stacks the two actions flush left, one under
            // the other, with the divider between them.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                ActionItem(
                    icon = Icons.Default.PersonAdd,
                    label = "Добавить в контакты",
                    tint = AccentBlue,
                    onClick = {},
                )
                // The 56.dp start indent keeps this Divider from running the full width of the
                // row.
                HorizontalDivider(
                    modifier = Modifier.padding(start = 56.dp),
                    thickness = 0.5.dp,
                    color = Divider,
                )
                // The red tint sets the block action apart from the blue add action above it.
                ActionItem(
                    icon = Icons.Default.Block,
                    label = "Заблокировать",
                    tint = DangerRed,
                    onClick = {},
                )
            }
        },
    ) as Function2<Composer, Int, Unit>
}

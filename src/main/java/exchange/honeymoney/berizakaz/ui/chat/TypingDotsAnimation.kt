/*
 * Draws a three-dot typing indicator in which each dot's alpha runs on its own repeating spec, all
 * driven by one shared infinite transition.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue

/** Three dots that fade in and out one after another, behind the "печатает" label. */
@Composable
internal fun TypingDotsAnimation() {
    // One transition drives all three animations, so they share a clock and stay in step with
    // their start offsets.
    val transition = rememberInfiniteTransition(label = "typing")
    Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
        // Each dot fades its alpha from 0.3 to 1 over 600 ms and back again, so a full pulse takes
        // 1200 ms. The start offsets of 0, 200 and 400 ms make the peak travel from left to right.
        repeat(3) { index ->
            val alpha by transition.animateFloat(
                initialValue = 0.3f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(600),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(index * 200)
                ),
                label = "dot$index"
            )
            // Alpha is applied before clipping and background, so the whole 5 dp circle fades. The
            // dots never fully vanish, because alpha bottoms out at 0.3.
            Box(
                Modifier
                    .size(5.dp)
                    .alpha(alpha)
                    .clip(CircleShape)
                    .background(AccentBlue)
            )
        }
    }
}

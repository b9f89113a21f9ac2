/*
 * Provides an 8.dp Spacer as lazy-list item content, the same height as ChatInfoGroupActionsGap,
 * so the two gaps stay even.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ChatInfoGroupDetailsGap {
  internal val content: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(8.dp))
  }
}

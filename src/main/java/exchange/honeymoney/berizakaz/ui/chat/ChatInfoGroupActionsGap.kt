package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ChatInfoGroupActionsGap {
  /**
   * This is the same 8.dp lazy-list gap as ChatInfoGroupDetailsGap; change both together to keep spacing even.
   */
  internal val content: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(8.dp))
  }
}

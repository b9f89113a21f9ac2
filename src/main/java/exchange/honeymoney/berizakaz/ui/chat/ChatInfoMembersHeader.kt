package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface

internal object ChatInfoMembersHeader {
  /**
   * The Surface fills the width so the DarkSurface background spans the whole item, not just the
   * header's padded text.
   */
  internal val content: @Composable LazyItemScope.() -> Unit = {
    Surface(
      modifier = Modifier.fillMaxWidth(),
      color = DarkSurface,
      content = ChatInfoMembersHeaderText.content,
    )
  }
}

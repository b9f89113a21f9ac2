package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue

internal object ChatInfoCancelLabel {
  /**
   * This is the "Cancel" label in AccentBlue. The RowScope receiver needs a Row-content slot.
   */
  internal val content: @Composable RowScope.() -> Unit = {
    Text(
      text = "Отмена",
      color = AccentBlue,
    )
  }
}

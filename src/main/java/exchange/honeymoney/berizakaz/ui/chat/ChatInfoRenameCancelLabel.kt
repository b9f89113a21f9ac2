package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue

internal object ChatInfoRenameCancelLabel {
  /**
   * This is the same "Cancel" label as ChatInfoCancelLabel. Keep the two in step if the wording or colour
   * changes.
   */
  internal val content: @Composable RowScope.() -> Unit = {
    Text(
      text = "Отмена",
      color = AccentBlue,
    )
  }
}

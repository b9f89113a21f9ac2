package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue

internal object ChatInfoSaveLabel {
  /**
   * This is the "Save" label in AccentBlue. The RowScope receiver limits it to Row-content slots.
   */
  internal val content: @Composable RowScope.() -> Unit = {
    Text(
      text = "Сохранить",
      color = AccentBlue,
    )
  }
}

package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import exchange.honeymoney.berizakaz.ui.theme.DangerRed

internal object ChatInfoDeleteLabel {
  /**
   * This is the destructive "Delete" action. DangerRed and SemiBold set it apart from the
   * accentBlue cancel labels.
   */
  internal val content: @Composable RowScope.() -> Unit = {
    Text(
      text = "Удалить",
      color = DangerRed,
      fontWeight = FontWeight.SemiBold,
    )
  }
}

/*
 * Holds a Row-slot label reading "Create link" in TextPrimary, unlike the AccentBlue cancel and
 * save labels.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

internal object ChatInfoCreateLinkLabel {
  internal val content: @Composable RowScope.() -> Unit = {
    Text(
      text = "Создать ссылку",
      color = TextPrimary,
    )
  }
}

/*
 * Supplies the SemiBold "Delete conversation" title in TextPrimary; its lambda takes no receiver,
 * so it fits plain content slots rather than Row ones.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

internal object ChatInfoDeleteTitle {
  internal val content: @Composable () -> Unit = {
    Text(
      text = "Удалить беседу",
      color = TextPrimary,
      fontWeight = FontWeight.SemiBold,
    )
  }
}

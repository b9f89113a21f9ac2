/*
 * Renders a small "Owner" badge text in AccentBlue at 10.sp SemiBold.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue

internal object ChatInfoOwnerLabel {
  /**
   * It takes no receiver, so it can fill a plain content slot such as a Surface's; 6.dp horizontal
   * and 2.dp vertical padding keep the badge compact.
   */
  internal val content: @Composable () -> Unit = {
    Text(
      text = "Владелец",
      modifier = Modifier.padding(
        horizontal = 6.dp,
        vertical = 2.dp,
      ),
      color = AccentBlue,
      fontSize = 10.sp,
      fontWeight = FontWeight.SemiBold,
    )
  }
}

package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue

internal object ChatInfoMembersHeaderText {
  /**
   * This is the "Participants" section header. It takes no receiver, so Surface can take it as
   * content, and ChatInfoMembersHeader does this.
   */
  internal val content: @Composable () -> Unit = {
    Text(
      text = "Участники",
      modifier = Modifier.padding(16.dp),
      color = AccentBlue,
      fontSize = 15.sp,
      fontWeight = FontWeight.SemiBold,
    )
  }
}

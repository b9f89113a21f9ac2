/*
 * Holds `lambda-9`, a receiverless composable that only renders MediaTabsSection.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.runtime.Composable

internal object ComposableSingletonsChatInfoScreenKt38 {
  internal val `lambda-9`: @Composable () -> Unit = {
    MediaTabsSection()
  }
}

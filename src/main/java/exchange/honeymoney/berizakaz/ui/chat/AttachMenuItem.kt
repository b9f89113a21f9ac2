/*
 * Draws a single full-width tappable row for an attach menu. It shows an AccentBlue icon, a 16.dp
 * gap and a 16.sp label in TextPrimary, and one onClick handler serves the whole row.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/** One row of the attach sheet: icon and label, the whole row tappable. */
@Composable
internal fun AttachMenuItem(icon: ImageVector, label: String, onClick: () -> Unit) {
    // clickable is applied before padding, so the 20.dp by 14.dp padding lies inside the tap area
    // and a tap on the margins still fires onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, so screen readers get only the label Text that follows.
        Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = AccentBlue)
        Spacer(Modifier.width(16.dp))
        Text(text = label, color = TextPrimary, fontSize = 16.sp)
    }
}

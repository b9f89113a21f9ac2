/*
 * Payload for one in-app notification; id defaults to its creation time in milliseconds.
 */
package exchange.honeymoney.berizakaz.ui.components

import androidx.compose.runtime.Immutable

@Immutable
data class InAppNotificationData(
    val title: String,
    val body: String,
    val roomId: String? = null,
    val id: Long = System.currentTimeMillis()
)

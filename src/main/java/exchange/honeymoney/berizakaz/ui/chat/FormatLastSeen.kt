package exchange.honeymoney.berizakaz.ui.chat

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * A last-seen time (ISO-8601, as the courier backend sends lastSeenAt) as "сегодня в HH:mm" or
 * "dd.MM.yyyy в HH:mm" in this device's time zone; "недавно" when it cannot be read.
 */
fun formatLastSeen(lastSeen: String?): String {
    val time = try {
        Instant.parse(lastSeen ?: return "недавно").atZone(ZoneId.systemDefault())
    } catch (e: Exception) {
        return "недавно"
    }
    val clock = time.format(DateTimeFormatter.ofPattern("HH:mm"))
    return if (time.toLocalDate() == LocalDate.now()) "сегодня в $clock"
    else "${time.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))} в $clock"
}

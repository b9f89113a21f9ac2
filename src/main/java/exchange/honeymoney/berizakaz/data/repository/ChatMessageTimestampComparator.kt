/*
 * Orders items by their ChatMessage timestamp, earliest first; any item that is not a ChatMessage
 * makes the cast throw ClassCastException.
 */
package exchange.honeymoney.berizakaz.data.repository

import java.util.Comparator

class ChatMessageTimestampComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as ChatMessage).timestamp, (b as ChatMessage).timestamp)
    }
}

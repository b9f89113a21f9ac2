/*
 * Sorts ChatRoom items with the newest lastMessageTs first by comparing the two arguments in
 * swapped order.
 */
package exchange.honeymoney.berizakaz.data.repository

import java.util.Comparator

class RoomsByLatestMessageComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValuesBy(o2, o1) { (it as ChatRoom).lastMessageTs }
    }
}

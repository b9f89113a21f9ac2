package exchange.honeymoney.berizakaz.ui.chatlist

import exchange.honeymoney.berizakaz.data.repository.ChatRoom

/**
 * Maps an index to the key of items[index]; an index outside items throws.
 */
class ChatRoomKeyLookup(
    private val key: Function1<ChatRoom?, Any?>,
    private val items: List<ChatRoom>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}

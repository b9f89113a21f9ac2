package exchange.honeymoney.berizakaz.ui.chatlist

import exchange.honeymoney.berizakaz.data.repository.ChatRoom

/**
 * Maps an index to the content type of items[index]; an index outside items throws.
 */
class ChatRoomContentTypeLookup(
    private val contentType: Function1<ChatRoom?, Any?>,
    private val items: List<ChatRoom>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}

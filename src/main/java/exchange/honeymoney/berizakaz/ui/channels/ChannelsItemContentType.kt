package exchange.honeymoney.berizakaz.ui.channels

/** Resolves the lazy-list content type of the channel at the given index. */
class ChannelsItemContentType(
    private val contentType: (Channel) -> Any?,
    private val items: List<Channel>
) : (Int) -> Any? {
    /**
     * The index must lie within items; otherwise the list access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

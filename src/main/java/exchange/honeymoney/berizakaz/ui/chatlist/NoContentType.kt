package exchange.honeymoney.berizakaz.ui.chatlist

// Content type used when the list gives none: always null
internal object NoContentType : (Any?) -> Nothing? {
    /**
     * Every item then shares the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}

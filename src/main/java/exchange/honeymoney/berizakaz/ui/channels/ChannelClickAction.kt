package exchange.honeymoney.berizakaz.ui.channels

/** A channel row's click: the channel opens and its posts load. */
internal class ChannelClickAction(
    private val viewModel: ChannelViewModel,
    private val channel: Channel
) : () -> Unit {
    override fun invoke() {
        viewModel.selectChannel(channel)
    }
}

package exchange.honeymoney.berizakaz.ui.stories

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

// One circle per story group; a click opens the group at its index.
internal fun LazyListScope.storiesRowItems(items: List<StoryGroup>, onViewStory: (Int) -> Unit) {
    // The index given to onViewStory is the position in items, so it only matches this same list.
    itemsIndexed(items) { index, group ->
        StoryCircle(group.userName, group.hasUnseen) { onViewStory(index) }
    }
}

package exchange.honeymoney.berizakaz.ui.stories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Content of the "create story" item placed before the story groups.
internal fun storiesRowCreateStoryItemLate(onCreateStory: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    CreateStoryCircle(onCreateStory)
}

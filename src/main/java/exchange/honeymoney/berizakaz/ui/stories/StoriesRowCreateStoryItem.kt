package exchange.honeymoney.berizakaz.ui.stories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Content of the "create story" item at the start of the stories row.
internal fun storiesRowCreateStoryItem(onCreateStory: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    CreateStoryCircle(onCreateStory)
}

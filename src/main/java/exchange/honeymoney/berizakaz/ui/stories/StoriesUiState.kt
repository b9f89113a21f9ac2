/*
 * Immutable snapshot of the story groups, a loading flag and two viewer indices.
 */
package exchange.honeymoney.berizakaz.ui.stories

data class StoriesUiState(
    val storyGroups: List<StoryGroup> = emptyList(),
    val isLoading: Boolean = false,
    val viewingGroupIndex: Int = -1,
    val viewingStoryIndex: Int = 0,
)

/*
 * Bundles one user's stories; hasUnseen is stored as given, not computed from the stories.
 */
package exchange.honeymoney.berizakaz.ui.stories

data class StoryGroup(
    val userId: String,
    val userName: String,
    val stories: List<Story>,
    val hasUnseen: Boolean
)

/*
 * Draws the stories strip. A LazyRow puts the "create story" item first, then the group items
 * added by storiesRowItems. CreateStoryCircle and StoryCircle share a 64 dp column holding a 58 dp
 * circle and a one-line label, so the labels line up across the row. StoryCircle picks its fill
 * colour from a hash of the user name and switches its ring and label colour on hasUnseen.
 */
package exchange.honeymoney.berizakaz.ui.stories

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * Horizontal row above the chat list: the "create story" circle first, then one circle per story
 * group. onStoryClick gets the group's index in storyGroups.
 */
@Composable
fun StoriesRow(
    storyGroups: List<StoryGroup>,
    onAddStory: () -> Unit,
    onStoryClick: (Int) -> Unit
) {
    // The 12 dp content padding and the 12 dp spacing give the same gap at the row's ends and
    // between items.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // This item is always added first, so with an empty storyGroups the row still shows the
        // create circle alone.
        item(content = storiesRowCreateStoryItem(onAddStory))
        // storiesRowItems is called on the LazyRow's list scope, so the group items follow the
        // create item in the same lazy list.
        storiesRowItems(storyGroups, onStoryClick)
    }
}

/**
 * The "create story" circle: a plus on a plain circle, which starts the image picker.
 */
@Composable
fun CreateStoryCircle(onCreateStory: () -> Unit) {
    // The 64 dp width is 6 dp wider than the circle, giving the label a little more room before it
    // is cut.
    Column(
        modifier = Modifier
            .width(64.dp)
            .clickable(onClick = onCreateStory),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(58.dp)
                .clip(CircleShape)
                .background(DarkSurfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // The description lets accessibility services read this button, since it has no
            // visible text besides the label below.
            Icon(Icons.Default.Add, contentDescription = "Добавить историю", tint = AccentBlue)
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Ваша история",
            color = TextSecondary,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * One story group: the author's initial in a coloured circle, ringed in accent blue while the group
 * has unseen stories and in a hint colour once all are seen.
 */
@Composable
fun StoryCircle(
    userName: String,
    hasUnseen: Boolean,
    onClick: () -> Unit
) {
    // Hash-based like the chat avatars, so the same name always gets the same colour.
    val colorIndex = kotlin.math.abs(userName.hashCode() % SenderColors.size)
    Column(
        modifier = Modifier
            .width(64.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The ring is drawn on the full 58 dp. The 4 dp padding then leaves a 2 dp gap before the
        // 50 dp coloured fill. colorIndex is always in range, because the remainder lies between
        // -(size-1) and size-1 and abs folds it: with 8 colours, -7 % 8 = -7 becomes 7.
        Box(
            modifier = Modifier
                .size(58.dp)
                .border(2.dp, if (hasUnseen) AccentBlue else TextHint, CircleShape)
                .padding(4.dp)
                .clip(CircleShape)
                .background(SenderColors[colorIndex]),
            contentAlignment = Alignment.Center
        ) {
            // An empty name gives an empty letter, so the circle shows only its colour.
            Text(
                text = userName.take(1).uppercase(),
                color = TextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Spacer(Modifier.height(4.dp))
        // The label dims along with the ring once every story in the group is seen.
        Text(
            text = userName,
            color = if (hasUnseen) TextPrimary else TextSecondary,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center
        )
    }
}

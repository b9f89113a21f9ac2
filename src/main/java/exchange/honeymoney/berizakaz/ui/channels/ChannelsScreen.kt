/*
 * Renders the channels tab from ChannelViewModel's state and switches between two views. When a
 * channel is selected, it shows that channel's posts; otherwise it shows the channel list with a
 * button that opens a create dialog. Clearing the selection, subscribing, posting and creating all
 * call the view model, and the screen redraws from the state it then emits. Each list tells apart
 * a first load (a spinner), an empty result (placeholder text) and content. The post composer and
 * the create dialog keep their text in local remembered state and pass trimmed values on.
 */
package exchange.honeymoney.berizakaz.ui.channels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The channels tab: the list of channels, or the open channel's posts while one is selected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelsScreen(
    onMenuClick: () -> Unit,
    viewModel: ChannelViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Copying selectedChannel into a local val lets the null check smart-cast it, which the
    // delegated state property would not allow.
    val selected = state.selectedChannel
    if (selected != null) {
        // System back closes the open channel first, as the top bar's arrow does.
        BackHandler { viewModel.clearSelectedChannel() }
        ChannelPostsView(selected, state, viewModel)
        // The return skips the list Scaffold and the showCreate flag below. Because that state
        // leaves composition, a dialog that was open is forgotten once a channel is selected and
        // starts closed on return.
        return
    }

    // Tracks whether the create dialog is open. It uses plain remember, so it resets on rotation.
    var showCreate by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Каналы") },
                navigationIcon = { IconButton(onClick = onMenuClick) { Icon(Icons.Default.Menu, "Меню") } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface, titleContentColor = TextPrimary, navigationIconContentColor = TextPrimary,
                ),
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showCreate = true }, containerColor = AccentBlue) {
                Icon(Icons.Default.Add, "Новый канал", tint = TextPrimary)
            }
        },
        containerColor = DarkBackground,
    ) { padding ->
        val channels = state.channels
        when {
            // The spinner covers only the first load; a reload keeps the list on screen.
            state.isLoading && channels.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                CircularProgressIndicator(color = AccentBlue)
            }
            // This branch is reached only when loading has finished with no channels.
            channels.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                Text("Каналов пока нет", color = TextSecondary, fontSize = 15.sp)
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                // No key is given, so rows are tracked by position, and a reordered list
                // recomposes rows by index.
                items(channels.size, contentType = ChannelsItemContentType({ null }, channels)) { index ->
                    ChannelsItemContent(channels, viewModel)(this, index)
                }
            }
        }
    }

    // The dialog closes by clearing showCreate right after createChannel is called, without
    // waiting for the result.
    if (showCreate) {
        CreateChannelDialog(
            onDismiss = { showCreate = false },
            onCreate = { name, description ->
                viewModel.createChannel(name, description)
                showCreate = false
            },
        )
    }
}

/** One row of the channel list: a round badge, the name, the subscriber count and the last post. */
@Composable
fun ChannelItem(channel: Channel, onClick: () -> Unit) {
    // The whole row is the click target, and padding is applied after clickable, so the padded
    // area also responds to taps.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 16 dp padding + 48 dp badge + 12 dp gap = the divider's 76 dp inset.
        val colorIndex = kotlin.math.abs(channel.name.hashCode() % SenderColors.size)
        // The badge color comes from the name's hash. hashCode % size lies between -(size-1) and
        // size-1, and abs brings it into range, so the same name always gets the same color. For
        // example, with 8 colors a remainder of -3 picks index 3.
        Box(Modifier.size(48.dp).clip(CircleShape).background(SenderColors[colorIndex]), Alignment.Center) {
            Icon(Icons.Default.Campaign, null, tint = TextPrimary)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the space left after the badge, so long names are
        // shortened with an ellipsis instead of widening the row.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name takes the remaining width, so the subscriber count keeps its full width
                // at the right end.
                Text(
                    channel.name, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
                )
                Text("Подписчиков: ${channel.subscriberCount}", color = TextHint, fontSize = 12.sp)
            }
            // The preview falls back to the description when lastPost is blank, and the line is
            // omitted when both are blank.
            val preview = channel.lastPost.ifBlank { channel.description }
            if (preview.isNotBlank()) {
                Text(preview, color = TextSecondary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ChannelPostsView(channel: Channel, state: ChannelsUiState, viewModel: ChannelViewModel) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(channel.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The second title line appears only when the channel has a non-blank
                        // description.
                        if (channel.description.isNotBlank()) {
                            Text(channel.description, color = TextSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { viewModel.clearSelectedChannel() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад")
                    }
                },
                actions = {
                    TextButton(onClick = { viewModel.subscribe(channel.id) }) {
                        // The same subscribe call serves both labels. The label reads isSubscribed
                        // from the selected channel in state, so it flips only after the view
                        // model emits an updated selection.
                        Text(if (channel.isSubscribed) "Отписаться" else "Подписаться", color = AccentBlue)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface, titleContentColor = TextPrimary, navigationIconContentColor = TextPrimary,
                ),
            )
        },
        // Only the channel's creator may post, so only he gets the composer.
        bottomBar = { if (viewModel.isChannelCreator(channel)) PostComposer(state.failedPost) { viewModel.postToChannel(channel.id, it) } },
        containerColor = DarkBackground,
    ) { padding ->
        when {
            // As with the channel list, the spinner shows only while loading with no posts yet; a
            // reload keeps the existing posts visible.
            state.isPostsLoading && state.posts.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                CircularProgressIndicator(color = AccentBlue)
            }
            state.posts.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                Text("Публикаций пока нет", color = TextSecondary, fontSize = 15.sp)
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(8.dp)) {
                // Posts are drawn in the order given by state, one PostCard each, tracked by
                // position.
                items(state.posts) { post -> PostCard(post) }
            }
        }
    }
}

@Composable
private fun PostCard(post: ChannelPost) {
    Card(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = DarkSurface),
    ) {
        Column(Modifier.padding(12.dp)) {
            // When authorName is blank, the author line and its spacer are both dropped, so the
            // text starts at the top of the card.
            if (post.authorName.isNotBlank()) {
                Text(post.authorName, color = AccentBlue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
            }
            Text(post.text, color = TextPrimary, fontSize = 15.sp)
            // A post without a timestamp (0) shows no time.
            if (post.timestamp > 0) {
                // A new SimpleDateFormat is built on every composition of the card. It formats
                // day.month.year and 24-hour time in the device's default time zone.
                Text(
                    SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(post.timestamp)),
                    color = TextHint, fontSize = 11.sp, modifier = Modifier.align(Alignment.End),
                )
            }
        }
    }
}

@Composable
private fun PostComposer(failedPost: String?, onSend: (String) -> Unit) {
    // The draft uses plain remember, so it is lost when the composer leaves composition.
    var text by remember { mutableStateOf("") }
    // When failedPost changes to a non-null value, it replaces the draft so the failed post can be
    // resent. Because the effect key is unchanged, the same failed text does not refill the field
    // again after the user edits it.
    LaunchedEffect(failedPost) { if (failedPost != null) text = failedPost }
    Column(Modifier.fillMaxWidth().background(DarkSurface)) {
        // The error line stays as long as failedPost is non-null, even while the restored text is
        // being edited.
        if (failedPost != null) {
            Text("Не удалось опубликовать", color = DangerRed, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
        }
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = text, onValueChange = { text = it }, modifier = Modifier.weight(1f),
                placeholder = { Text("Публикация", color = TextHint) }, colors = channelFieldColors(),
            )
            IconButton(
                onClick = { onSend(text.trim()); text = "" },
                enabled = text.isNotBlank(),
            ) {
                // The tint uses the same isNotBlank test as enabled, so a whitespace-only draft
                // both looks and acts disabled.
                Icon(Icons.AutoMirrored.Filled.Send, "Опубликовать", tint = if (text.isNotBlank()) AccentBlue else TextHint)
            }
        }
    }
}

@Composable
private fun CreateChannelDialog(onDismiss: () -> Unit, onCreate: (String, String) -> Unit) {
    // Both fields start empty each time the dialog opens, because the dialog leaves composition
    // whenever showCreate is false.
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // Tapping outside or pressing back calls onDismiss, which drops whatever was typed.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Новый канал", color = TextPrimary) },
        text = {
            Column {
                OutlinedTextField(
                    value = name, onValueChange = { name = it }, label = { Text("Название") },
                    singleLine = true, modifier = Modifier.fillMaxWidth(), colors = channelFieldColors(),
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = description, onValueChange = { description = it }, label = { Text("Описание") },
                    modifier = Modifier.fillMaxWidth(), colors = channelFieldColors(),
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onCreate(name.trim(), description.trim()) }, enabled = name.isNotBlank()) {
                // Create is enabled only for a non-blank name; the description may stay empty, and
                // both values are trimmed before onCreate.
                Text("Создать", color = if (name.isNotBlank()) AccentBlue else TextHint)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена", color = TextSecondary) } },
        containerColor = DarkSurface,
    )
}

/**
 * Shared by the post composer and the create dialog. Unlike the sign-in form's colors, the
 * unfocused label here uses TextHint.
 */
@Composable
private fun channelFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary, cursorColor = AccentBlue,
    focusedBorderColor = AccentBlue, unfocusedBorderColor = TextHint,
    focusedLabelColor = AccentBlue, unfocusedLabelColor = TextHint,
)

/*
 * Renders the chat list screen and its pop-ups, including per-chat folders that are kept in
 * SharedPreferences. ChatListScreen collects rooms, users, drafts and search results from
 * ChatListViewModel, and stories from StoriesViewModel. It filters the rooms by the search text or
 * the selected folder and passes its state holders to the content and sheet composables, which
 * both read and write them. Each sheet or dialog is shown while its nullable or boolean state is
 * set and hidden by clearing it. Folder names and room-to-folder assignments are parsed from two
 * preference strings on first composition and written back together by saveFolders after each
 * edit.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.stories.StoriesViewModel
import exchange.honeymoney.berizakaz.ui.stories.StoryViewer
import exchange.honeymoney.berizakaz.ui.theme.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Top-level chat list composable. Navigation is left to the caller: room ids from a tapped room, a
 * new DM or a new group all go through onChatClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListScreen(
    onChatClick: (String) -> Unit,
    onConferenceClick: (String) -> Unit,
    onBack: () -> Unit = {},
    viewModel: ChatListViewModel = hiltViewModel()
) {
    // The State object is kept as well as its delegated value, because the content composable is
    // handed the State itself.
    val roomsState = viewModel.rooms.collectAsStateWithLifecycle()
    val rooms by roomsState
    val availableUsers by viewModel.users.collectAsStateWithLifecycle()
    val isCreatingRoom by viewModel.creatingRoom.collectAsStateWithLifecycle()
    // Drafts are read from the view model again only when the rooms list changes, not on every
    // recomposition.
    val drafts = remember(rooms) { viewModel.getDrafts() }

    val searchQueryState = remember { mutableStateOf("") }
    var searchQuery by searchQueryState
    val isSearchExpandedState = remember { mutableStateOf(false) }
    var isSearchExpanded by isSearchExpandedState
    val showNewChatSheetState = remember { mutableStateOf(false) }
    var showNewChatSheet by showNewChatSheetState
    val showChatOptionsSheetState = remember { mutableStateOf<ChatRoom?>(null) }
    var showChatOptionsSheet by showChatOptionsSheetState
    var showDeleteConfirm by remember { mutableStateOf<ChatRoom?>(null) }

    // Stories state
    val storiesViewModel: StoriesViewModel = hiltViewModel()
    val storiesUiState = storiesViewModel.state.collectAsStateWithLifecycle()
    val storiesState by storiesUiState
    var showAttachSheet by remember { mutableStateOf(false) }

    val context = LocalContext.current

    // Picks an image and publishes it as a story
    val storyImagePicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // Reads the whole picked file into memory. If the resolver returns no stream, the let
            // block ends and no story is created.
            val bytes = context.contentResolver.openInputStream(it)?.use { s -> s.readBytes() } ?: return@let
            // When the resolver reports no type, "image/jpeg" is sent as the MIME type.
            val mimeType = context.contentResolver.getType(it) ?: "image/jpeg"
            // The name always ends in .jpg, whatever the MIME type, and is made unique by the
            // current time in milliseconds.
            val fileName = "story_${System.currentTimeMillis()}.jpg"
            storiesViewModel.createStory(bytes, fileName, mimeType, null)
        }
    }

    // Message search state
    val messageSearchResultsState = viewModel.messageResults.collectAsStateWithLifecycle()
    // Index of the tab shown in the search results, starting at 0. It is read and changed only by
    // the content composable.
    val selectedTabState = remember { mutableIntStateOf(0) }

    // One private preferences file holds both folder keys, "folder_names" and
    // "folder_assignments".
    val prefs = remember { context.getSharedPreferences("messio_folders", Context.MODE_PRIVATE) }

    // rememberSaveable keeps the chosen folder tab across configuration changes. The folder list
    // itself is rebuilt from prefs.
    val selectedFolderIndexState = rememberSaveable { mutableIntStateOf(0) }
    val selectedFolderIndex by selectedFolderIndexState
    val foldersState = remember {
        mutableStateOf(
            try {
                val saved = prefs.getString("folder_names", null)
                if (!saved.isNullOrBlank()) {
                    // Saved custom folders always follow the three built-in ones. For example,
                    // "Work|||Family" gives Все, Личные, Группы, Work, Family. Their { true }
                    // filter is a placeholder that dynamicFolders replaces.
                    defaultFolders + saved.split("|||").filter { it.isNotBlank() }.map { ChatFolder(it, { true }) }
                } else {
                    defaultFolders.toList()
                }
            } catch (_: Exception) {
                defaultFolders.toList()
            }
        )
    }
    var folders by foldersState
    val showFolderSheetState = remember { mutableStateOf<ChatRoom?>(null) }
    var showFolderSheet by showFolderSheetState
    var showCreateFolderDialog by remember { mutableStateOf(false) }
    var showFolderMenu by remember { mutableStateOf(false) }

    val chatFolderAssignmentsState = remember {
        mutableStateOf<Map<String, Set<String>>>(
            try {
                val saved = prefs.getString("folder_assignments", null)
                if (!saved.isNullOrBlank()) {
                    // Each entry has the form roomId:::folder1,folder2. For example,
                    // "r1:::Work,Family|||r2:::Work" gives r1 to {Work, Family} and r2 to {Work}.
                    // An entry that does not split into exactly two parts is dropped.
                    saved.split("|||")
                        .map { item -> item.split(":::") }
                        .filter { parts -> parts.size == 2 }
                        .associate { parts -> parts[0] to parts[1].split(",").toSet() }
                } else emptyMap()
            } catch (_: Exception) {
                emptyMap()
            }
        )
    }
    val chatFolderAssignments by chatFolderAssignmentsState

    val customNames = folders.filter { !it.isDefault }.map { it.name }.toSet()
    // Built-in folders keep their own predicates. Each custom folder gets a predicate that checks
    // whether the room's assigned set contains that folder's name.
    val dynamicFolders = folders.map { folder ->
        if (folder.isDefault) folder else {
            // The lambda reads chatFolderAssignments through its delegate at call time, so it sees
            // later assignment changes even though it is remembered only per folder.
            val folderFilter = remember(folder) {
                { room: ChatRoom -> chatFolderAssignments[room.roomId]?.contains(folder.name) == true }
            }
            folder.copy(filter = folderFilter)
        }
    }
    // A non-blank query overrides the folder tab and matches room names case-insensitively across
    // all rooms.
    val filtered = if (searchQuery.isBlank()) {
        // If the saved index no longer fits the folder list, every room is shown unfiltered.
        if (selectedFolderIndex in dynamicFolders.indices) {
            val folder = dynamicFolders[selectedFolderIndex]
            rooms.filter(folder.filter)
        } else rooms
    } else {
        rooms.filter { it.name.contains(searchQuery, ignoreCase = true) }
    }

    // Search messages when query changes
    LaunchedEffect(searchQuery) {
        // LaunchedEffect restarts on each change of searchQuery, cancelling the previous search
        // coroutine before starting the new one. It also runs once with the initial empty query.
        viewModel.searchMessages(searchQuery)
    }

    // The dialogs and sheets below are composed after the Scaffold, so they appear above it.
    Scaffold(
        topBar = {
            ChatListTopBar(
                isSearchExpanded = isSearchExpanded,
                onIsSearchExpandedChange = { isSearchExpanded = it },
                searchQuery = searchQuery,
                onSearchQueryChange = { searchQuery = it },
                onBack = onBack
            )
        },
        floatingActionButton = {
            // Loads the user list on every tap, then opens the new chat sheet.
            ChatListScreenFabContent(viewModel, showNewChatSheetState)
        },
        containerColor = DarkBackground
    ) { paddingValues ->
        // A long press on a room stores it in showChatOptionsSheetState, which opens the options
        // sheet below. Folder edits made in the body are saved to prefs there.
        ChatListScreenContent(
            storyPickerLauncher = storyImagePicker,
            storiesViewModel = storiesViewModel,
            displayFolders = dynamicFolders,
            selectedFolderIndex = selectedFolderIndexState,
            prefs = prefs,
            filteredRooms = filtered,
            drafts = drafts,
            onChatClick = onChatClick,
            messageResults = messageSearchResultsState,
            isSearching = isSearchExpandedState,
            searchQuery = searchQueryState,
            storiesState = storiesUiState,
            rooms = roomsState,
            allFolders = foldersState,
            folderAssignments = chatFolderAssignmentsState,
            searchTab = selectedTabState,
            longPressedRoom = showChatOptionsSheetState
        ).invoke(paddingValues)
    }

    // ─── Chat options bottom sheet ───
    if (showChatOptionsSheet != null) {
        // The non-null room is captured in a local, so the click handlers still hold it after they
        // clear the state that opened this sheet.
        val room = showChatOptionsSheet!!
        ModalBottomSheet(
            onDismissRequest = { showChatOptionsSheet = null },
            containerColor = DarkSurface
        ) {
            Column(modifier = Modifier.padding(bottom = 24.dp)) {
                // Add to folder
                ChatContextAction(
                    icon = Icons.Default.Folder,
                    label = "Добавить в папку",
                    onClick = {
                        showFolderSheet = room
                        showChatOptionsSheet = null
                    }
                )
                // Separates the folder action from the block and delete actions.
                HorizontalDivider(color = Divider, modifier = Modifier.padding(vertical = 4.dp))
                // Block user (only for direct chats)
                if (room.isDirect) {
                    ChatContextAction(
                        icon = Icons.Default.Block,
                        label = "Заблокировать пользователя",
                        onClick = {
                            showChatOptionsSheet = null
                        }
                    )
                }
                // Delete chat
                ChatContextAction(
                    icon = Icons.Default.Delete,
                    label = "Удалить чат",
                    color = DangerRed,
                    onClick = {
                        showChatOptionsSheet = null
                        showDeleteConfirm = room
                    }
                )
            }
        }
    }

    // ─── Delete confirmation dialog ───
    if (showDeleteConfirm != null) {
        // Captured before the dialog, for the same reason as in the options sheet: the delete
        // button clears the state but still needs the room id.
        val room = showDeleteConfirm!!
        // The stock confirm slot is empty. The red delete button is laid out inside the text
        // column instead.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = null },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = null }) {
                    Text("Отмена", color = TextSecondary)
                }
            },
            title = {
                Text(
                    "Удалить чат?",
                    color = TextPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
            },
            text = {
                Column {
                    Text(
                        "«${room.name}» будет удалён со всех ваших устройств.",
                        color = TextSecondary,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Все сообщения будут удалены безвозвратно.",
                        color = DangerRed,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(20.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        // Calls leaveRoom with the room id and closes the dialog at once, without
                        // waiting for a result.
                        Button(
                            onClick = {
                                viewModel.leaveRoom(room.roomId)
                                showDeleteConfirm = null
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = DangerRed)
                        ) {
                            Text("Удалить", color = Color.White)
                        }
                    }
                }
            },
            containerColor = DarkSurface
        )
    }

    // Chooses a login for each user in this order. First, login if present. Otherwise, the email's
    // local part, lowercased with every character outside a-z, 0-9, '.', '_', '-' removed, so
    // "John.Doe+1" becomes "john.doe1". Last, the lowercased name reduced to a-z and 0-9.
    if (showNewChatSheet) {
        NewChatDialog(
            users = availableUsers,
            isCreating = isCreatingRoom,
            onDismiss = { showNewChatSheet = false },
            onUserClick = { user ->
                val login = user.login
                    ?: user.email?.substringBefore("@")?.let { Regex("[^a-z0-9._-]").replace(it.lowercase(), "") }
                    ?: Regex("[^a-z0-9]").replace(user.name.lowercase(), "")
                viewModel.createDmWithUser(login) { roomId ->
                    showNewChatSheet = false
                    // The sheet stays open until the view model reports the new DM room id. Only
                    // then is it closed and the room opened. Group creation, below, closes the
                    // sheet before the request instead.
                    onChatClick(roomId)
                }
            },
            onCreateConference = { name, selectedUsers ->
                val logins = selectedUsers.map { user ->
                    user.login
                        ?: user.email?.substringBefore("@")?.let { Regex("[^a-z0-9._-]").replace(it.lowercase(), "") }
                        ?: Regex("[^a-z0-9]").replace(user.name.lowercase(), "")
                }
                showNewChatSheet = false
                viewModel.createGroup(name, logins) { roomId ->
                    onChatClick(roomId)
                }
            }
        )
    }

    // ─── Folder assignment sheet ───
    if (showFolderSheet != null) {
        // Same capture pattern: the room stays available to the content while the sheet state can
        // be cleared.
        val room = showFolderSheet!!
        // A room with no entry in the map counts as belonging to no custom folder.
        val assignedFolders = chatFolderAssignments[room.roomId] ?: emptySet()
        AlertDialog(
            onDismissRequest = { showFolderSheet = null },
            confirmButton = { ChatListScreenAddToFolderDoneButton(showFolderSheetState)() },
            dismissButton = {},
            title = {
                Text(
                    "Папка",
                    color = TextPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
            },
            text = {
                // Toggles one folder for this room at a time and saves each change; new folders
                // can be created inline.
                ChatListFolderContent(
                    allFolders = foldersState,
                    currentAssignments = assignedFolders,
                    room = room,
                    prefs = prefs,
                    folderAssignments = chatFolderAssignmentsState
                )
            },
            containerColor = DarkSurface
        )
    }

    // ─── Story viewer overlay ───
    if (storiesState.viewingGroupIndex >= 0) {
        // Shown while a story group is being viewed. A negative viewingGroupIndex hides the
        // viewer. Each callback forwards to StoriesViewModel.
        StoryViewer(
            storiesState.storyGroups,
            storiesState.viewingGroupIndex,
            storiesState.viewingStoryIndex,
            { storiesViewModel.nextStory() },
            { storiesViewModel.prevStory() },
            { storiesViewModel.closeViewer() },
            { storyId -> storiesViewModel.deleteStory(storyId) },
            { storyId -> storiesViewModel.markStoryViewed(storyId) }
        )
    }

    // ─── Create folder dialog ───
    if (showCreateFolderDialog) {
        // Remembered inside the if block, so the field starts empty each time the dialog is
        // opened.
        var newFolderName by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreateFolderDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        val name = newFolderName.trim()
                        if (name.isNotEmpty() && name !in folders.map { it.name } && ',' !in name) {
                            // The name is trimmed and must not be empty, must not match any
                            // existing name (built-in ones included) and must not contain a comma.
                            // A failing click does nothing and leaves the dialog open. For
                            // example, "  Work " becomes "Work" and is rejected if a Work folder
                            // already exists.
                            folders = folders + ChatFolder(name, { true })
                            // Writes both preference keys right away, so the new folder survives a
                            // restart even before any chat is assigned to it.
                            saveFolders(prefs, foldersState, chatFolderAssignmentsState)
                            showCreateFolderDialog = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = AccentGreen),
                    // A comma would split the name when saved assignments are read back.
                    enabled = newFolderName.isNotBlank() && ',' !in newFolderName
                ) {
                    Text("Создать", color = Color.White)
                }
            },
            dismissButton = {
                TextButton(onClick = { showCreateFolderDialog = false }) {
                    Text("Отмена", color = TextSecondary)
                }
            },
            title = {
                Text(
                    "Новая папка",
                    color = TextPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
            },
            text = {
                OutlinedTextField(
                    value = newFolderName,
                    onValueChange = { newFolderName = it },
                    label = { Text("Название", color = TextSecondary) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedBorderColor = AccentGreen,
                        unfocusedBorderColor = TextHint
                    )
                )
            },
            containerColor = DarkSurface
        )
    }
}

/**
 * One row in the list. A tap opens the chat, and a long press goes to onLongPress, which in this
 * screen's content opens the options sheet.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChatRoomItem(
    room: ChatRoom,
    draft: String = "",
    onClick: () -> Unit,
    onLongPress: () -> Unit = {}
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongPress)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 54dp circular avatar
        Box {
            // Uses the room's avatar value directly as the Coil data source, cropped to a circle.
            if (room.avatarMxc != null) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(room.avatarMxc)
                        .crossfade(true)
                        .build(),
                    contentDescription = room.name,
                    modifier = Modifier
                        .size(54.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The remainder of hashCode can be negative, so abs keeps the index between 0 and
                // size - 1. For example, a hash of -7 with 8 colours gives -7 % 8 = -7, so index
                // 7. The same name always gets the same colour.
                val avatarColorIndex = kotlin.math.abs(room.name.hashCode() % SenderColors.size)
                Box(
                    modifier = Modifier
                        .size(54.dp)
                        .clip(CircleShape)
                        .background(SenderColors[avatarColorIndex]),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = room.name.take(1).uppercase(),
                        color = TextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // Auto-delete timer badge
            if (room.autoDeleteSeconds > 0) {
                // Drawn after the avatar inside the same Box, so it overlaps the avatar's
                // bottom-left corner.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(AccentBlue),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = formatAutoDelete(room.autoDeleteSeconds),
                        color = TextPrimary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Fixed gap between the avatar and the text column.
        Spacer(Modifier.width(14.dp))

        Column(modifier = Modifier.weight(1f).padding(top = 2.dp)) {
            // Row 1: Name + Time
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = room.name,
                    color = TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(8.dp))
                // The time turns green only while the room has unread messages.
                Text(
                    text = formatTime(room.lastMessageTs),
                    color = if (room.unreadCount > 0) AccentGreen else TextHint,
                    fontSize = 12.sp,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            Spacer(Modifier.height(4.dp))

            // Row 2: Message preview or draft, then unread badge
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A non-blank draft replaces the last-message preview entirely, shown with a red
                // "Черновик:" prefix.
                if (draft.isNotBlank()) {
                    val annotated = buildAnnotatedString {
                        withStyle(SpanStyle(color = DangerRed, fontWeight = FontWeight.Medium)) {
                            append("Черновик: ")
                        }
                        withStyle(SpanStyle(color = TextSecondary)) {
                            append(draft)
                        }
                    }
                    Text(
                        text = annotated,
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // Message preview with sender name prefix
                    val preview = if (room.lastMessageSender.isNotBlank() && !room.isDirect) {
                        "${room.lastMessageSender}: ${room.lastMessage}"
                    } else {
                        // Direct chats, and rooms without a sender name, show the bare message.
                        // Group rooms prefix it with the sender.
                        room.lastMessage
                    }
                    Text(
                        text = preview.ifBlank { "Нет сообщений" },
                        color = TextSecondary,
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f)
                    )
                }

                // Unread badge
                if (room.unreadCount > 0) {
                    Spacer(Modifier.width(8.dp))
                    Box(
                        modifier = Modifier
                            .defaultMinSize(minWidth = 22.dp, minHeight = 22.dp)
                            .clip(CircleShape)
                            .background(UnreadBadge),
                        contentAlignment = Alignment.Center
                    ) {
                        // Counts above 99 are capped to the text "99+". defaultMinSize keeps a
                        // single digit circular while letting longer counts widen the badge.
                        Text(
                            text = if (room.unreadCount > 99) "99+" else room.unreadCount.toString(),
                            color = TextPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Message search result item
 */
@Composable
fun MessageSearchItem(
    result: MessageSearchResult,
    query: String,
    onClick: () -> Unit
) {
    // Result row for a message match. It reuses the letter-avatar colouring of ChatRoomItem, keyed
    // on the room name.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Room avatar
        Box(
            modifier = Modifier
                .size(54.dp)
                .clip(CircleShape)
                .background(SenderColors[kotlin.math.abs(result.roomName.hashCode() % SenderColors.size)]),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = result.roomName.take(1).uppercase(),
                color = TextPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium
            )
        }

        Spacer(Modifier.width(14.dp))

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(top = 2.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = result.roomName,
                    color = TextPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = formatTime(result.message.timestamp),
                    color = TextHint,
                    fontSize = 12.sp
                )
            }
            Spacer(Modifier.height(2.dp))
            Text(
                text = result.message.senderName,
                color = AccentBlue,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            // Highlight matching text
            val text = result.message.body
            val lowerText = text.lowercase()
            val lowerQuery = query.lowercase()
            // Matching is case-insensitive. An empty query matches at index 0, so the first part
            // of the body is shown.
            val matchIndex = lowerText.indexOf(lowerQuery)
            if (matchIndex >= 0) {
                // Keeps up to 20 characters before the match and 40 after it, adding "..." on each
                // clipped side. For example, in a 100-character body with a 5-character query at
                // index 50, start is 30 and end is 95. The result is "..." plus characters 30 to
                // 94 plus "...".
                val start = maxOf(0, matchIndex - 20)
                val end = minOf(text.length, matchIndex + query.length + 40)
                val snippet = (if (start > 0) "..." else "") +
                    text.substring(start, end) +
                    (if (end < text.length) "..." else "")
                Text(
                    text = snippet,
                    color = TextSecondary,
                    fontSize = 13.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            } else {
                Text(
                    text = text,
                    color = TextSecondary,
                    fontSize = 13.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NewChatDialog(
    users: List<UserDto>,
    isCreating: Boolean,
    onDismiss: () -> Unit,
    onUserClick: (UserDto) -> Unit,
    onCreateConference: (String, List<UserDto>) -> Unit
) {
    // All of this state is remembered inside the dialog, which leaves composition when the sheet
    // is hidden, so every opening starts in DM mode with nothing selected.
    val isConferenceModeState = remember { mutableStateOf(false) }
    var isConferenceMode by isConferenceModeState
    val conferenceNameState = remember { mutableStateOf("") }
    var conferenceName by conferenceNameState
    val searchQueryState = remember { mutableStateOf("") }
    var searchQuery by searchQueryState
    val selectedUsers = remember { mutableStateListOf<UserDto>() }

    // Filter users based on search - search by name, login, and email too
    val filteredUsers = if (searchQuery.isBlank()) {
        users
    } else {
        users.filter { user ->
            user.name.contains(searchQuery, ignoreCase = true) ||
                (user.login?.contains(searchQuery, ignoreCase = true) == true) ||
                (user.email?.contains(searchQuery, ignoreCase = true) == true)
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .fillMaxHeight(0.92f),
        sheetMaxWidth = BottomSheetDefaults.SheetMaxWidth,
        containerColor = DarkSurface
    ) {
        // There is no contacts screen, so the contacts chip does nothing.
        NewChatDialogSheetContent(
            isGroupMode = isConferenceModeState,
            groupName = conferenceNameState,
            selectedUsers = selectedUsers,
            onOpenContacts = {},
            searchQuery = searchQueryState,
            filteredUsers = filteredUsers,
            users = users,
            isCreating = isCreating,
            onCreateDm = onUserClick,
            onCreateGroup = { name, members ->
                // The sheet passes a copy of the selection and "Группа" for a blank name, so the
                // dialog state can be reset as soon as the callback returns.
                onCreateConference(name, members)
                conferenceName = ""
                searchQuery = ""
                selectedUsers.clear()
                isConferenceMode = false
            }
        )
    }
}

/**
 * Full-width tappable row of icon and label used in the chat options sheet.
 */
@Composable
internal fun ChatContextAction(
    icon: ImageVector,
    label: String,
    color: Color = TextPrimary,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon turns red only when the label colour is exactly DangerRed. Any other colour
        // gives a secondary-coloured icon.
        Icon(
            icon,
            contentDescription = null,
            tint = if (color == DangerRed) DangerRed else TextSecondary,
            modifier = Modifier.size(22.dp)
        )
        Spacer(Modifier.width(16.dp))
        Text(text = label, color = color, fontSize = 15.sp)
    }
}

/**
 * Built-in folders, always shown before the custom ones and never saved. Index 0 holds all chats.
 */
internal val defaultFolders = listOf(
    ChatFolder("Все", { true }, isDefault = true),
    ChatFolder("Личные", { it.isDirect }, isDefault = true),
    ChatFolder("Группы", { !it.isDirect }, isDefault = true)
)

/**
 * Writes both folder keys in a single edit that is applied in the background. Readers in
 * ChatListScreen parse the same "|||", ":::" and "," separators.
 */
internal fun saveFolders(
    prefs: SharedPreferences,
    allFolders: MutableState<List<ChatFolder>>,
    folderAssignments: MutableState<Map<String, Set<String>>>
) {
    // Only custom folder names are stored. Built-in folders are always re-added on load. An empty
    // custom list writes "", which the loader treats as no saved folders.
    val folderNames = allFolders.value.filter { !it.isDefault }.joinToString("|||") { it.name }
    // For example, {r1 to {Work, Family}} is written as "r1:::Work,Family". This is why folder
    // names containing commas are refused.
    val assignmentStr = folderAssignments.value.entries.joinToString("|||") { (chatId, folderSet) ->
        "$chatId:::${folderSet.joinToString(",")}"
    }
    prefs.edit()
        .putString("folder_names", folderNames)
        .putString("folder_assignments", assignmentStr)
        .apply()
}

/**
 * Turns an epoch-millisecond timestamp into a short label. Zero gives an empty string. A time
 * today gives HH:mm, yesterday gives "Вчера", under 7 whole days in the same year gives a Russian
 * weekday, otherwise the same year gives day and month, and any other year gives dd.MM.yy.
 */
private fun formatTime(ts: Long): String {
    if (ts == 0L) return ""
    val date = Date(ts)
    val now = Calendar.getInstance()
    val msgCal = Calendar.getInstance().apply { time = date }

    // Today - show time
    if (now.get(Calendar.DAY_OF_YEAR) == msgCal.get(Calendar.DAY_OF_YEAR) &&
        now.get(Calendar.YEAR) == msgCal.get(Calendar.YEAR)
    ) {
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
    }

    // Yesterday
    val yesterdayCal = Calendar.getInstance().also { it.add(Calendar.DAY_OF_MONTH, -1) }
    // Moving back one calendar day before comparing also covers the step from January 1 to
    // December 31 of the previous year.
    if (yesterdayCal.get(Calendar.DAY_OF_YEAR) == msgCal.get(Calendar.DAY_OF_YEAR) &&
        yesterdayCal.get(Calendar.YEAR) == msgCal.get(Calendar.YEAR)
    ) {
        return "Вчера"
    }

    // This week (within last 7 days)
    val daysDiff = (now.timeInMillis - msgCal.timeInMillis) / (1000 * 60 * 60 * 24)
    // The same-year check matters at New Year. A message from December 30 viewed on January 2
    // shows dd.MM.yy, not a weekday.
    if (daysDiff < 7 && now.get(Calendar.YEAR) == msgCal.get(Calendar.YEAR)) {
        // Weekday names are always Russian abbreviations with the first letter capitalised,
        // whatever the device locale.
        return SimpleDateFormat("EEE", Locale("ru")).format(date).replaceFirstChar { it.uppercase() }
    }

    // This year - show day and month
    if (now.get(Calendar.YEAR) == msgCal.get(Calendar.YEAR)) {
        return SimpleDateFormat("d MMM", Locale("ru")).format(date)
    }

    // Different year
    return SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(date)
}

/**
 * Picks the largest unit the value reaches and divides down, so the result is truncated. For
 * example, 5400 seconds gives "1h", 90 gives "1m", 30 gives "0m", and 2592000 (30 days) gives
 * "1M". Zero or negative input gives "".
 */
private fun formatAutoDelete(seconds: Int): String {
    return when {
        seconds <= 0 -> ""
        seconds < 3600 -> "${seconds / 60}m"
        seconds < 86400 -> "${seconds / 3600}h"
        seconds < 604800 -> "${seconds / 86400}d"
        seconds < 2592000 -> "${seconds / 604800}w"
        else -> "${seconds / 2592000}M"
    }
}

/*
 * Renders the chat list body beneath a screen's padding and switches between three modes: search
 * results, a loading or empty placeholder, or a horizontal pager of folder pages. Every piece of
 * state arrives from the caller as Compose state holders, so writes made here (selected folder,
 * folders, assignments) show up in the caller's own state and trigger recomposition there. Folder
 * edits from the tab row mutate allFolders and folderAssignments together and then persist both
 * through saveFolders. The pager and the selected folder index are kept in step in both directions
 * by two effects.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.stories.StoriesRow
import exchange.honeymoney.berizakaz.ui.stories.StoriesUiState
import exchange.honeymoney.berizakaz.ui.stories.StoriesViewModel
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * Implements the composable function type itself, so an instance can be passed wherever a
 * composable taking PaddingValues is expected; the constructor arguments are captured once, and
 * invoke reads their current values on every recomposition.
 */
class ChatListScreenContent(
    private val storyPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val storiesViewModel: StoriesViewModel,
    private val displayFolders: List<ChatFolder>,
    private val selectedFolderIndex: MutableIntState,
    private val prefs: SharedPreferences,
    private val filteredRooms: List<ChatRoom>,
    private val drafts: Map<String, String>,
    private val onChatClick: (String) -> Unit,
    private val messageResults: State<List<MessageSearchResult>>,
    private val isSearching: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val storiesState: State<StoriesUiState>,
    private val rooms: State<List<ChatRoom>>,
    private val allFolders: MutableState<List<ChatFolder>>,
    private val folderAssignments: MutableState<Map<String, Set<String>>>,
    private val searchTab: MutableIntState,
    private val longPressedRoom: MutableState<ChatRoom?>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The padding is applied once to the outer column, so every branch below inherits the same
        // insets.
        Column(Modifier.padding(padding)) {
            // True unless a search is active with a non-blank query, so the stories row and
            // divider disappear only while search results are shown; a blank query still shows
            // them.
            if (!isSearching.value || searchQuery.value.isBlank()) {
                StoriesRow(
                    storyGroups = storiesState.value.storyGroups,
                    onAddStory = { storyPickerLauncher.launch("image/*") },
                    onStoryClick = { storiesViewModel.viewStoryGroup(it) }
                )
                HorizontalDivider(thickness = 0.5.dp, color = Divider)
            }

            // Equivalent to the condition above by De Morgan's law, so the folder tabs appear and
            // disappear together with the stories row.
            if (!(isSearching.value && searchQuery.value.isNotBlank())) {
                ChatFolderTabs(
                    folders = displayFolders,
                    selectedIndex = selectedFolderIndex.intValue,
                    unreadCounts = rooms.value,
                    onSelect = { selectedFolderIndex.intValue = it },
                    onRenameFolder = { index, newName ->
                        if (index in allFolders.value.indices) {
                            // The old name is captured before the list is replaced because
                            // assignments refer to folders by name, not by index.
                            val oldName = allFolders.value[index].name
                            val updated = allFolders.value.toMutableList()
                            updated[index] = updated[index].copy(name = newName)
                            allFolders.value = updated
                            // Each chat's set of folder names swaps the old name for the new one.
                            // Example: {"Work", "Fun"} renamed Work to Job gives {"Fun", "Job"};
                            // if the set already held "Job", it keeps a single "Job".
                            val updatedAssignments = folderAssignments.value.mapValues { (_, folderNames) ->
                                if (oldName in folderNames) {
                                    folderNames - oldName + newName
                                } else {
                                    folderNames
                                }
                            }
                            folderAssignments.value = updatedAssignments
                            // Both states are assigned before saving, so the saved data reflects
                            // the rename in the folder list and in the assignments.
                            saveFolders(prefs, allFolders, folderAssignments)
                        }
                    },
                    onDeleteFolder = { index ->
                        if (index in allFolders.value.indices) {
                            val name = allFolders.value[index].name
                            val updated = allFolders.value.toMutableList()
                            updated.removeAt(index)
                            allFolders.value = updated
                            // Removing the deleted folder's name from every set keeps chats from
                            // pointing at a folder that no longer exists; sets that become empty
                            // stay in the map.
                            val updatedAssignments = folderAssignments.value.mapValues { (_, folderNames) ->
                                folderNames - name
                            }
                            folderAssignments.value = updatedAssignments
                            // Keeps the selection on the same folder when an earlier one is
                            // removed. Example: selected 3, delete 1, selection becomes 2;
                            // deleting the selected folder itself resets it to 0.
                            if (selectedFolderIndex.intValue > index) {
                                selectedFolderIndex.intValue--
                            } else if (selectedFolderIndex.intValue == index) {
                                selectedFolderIndex.intValue = 0
                            }
                            saveFolders(prefs, allFolders, folderAssignments)
                        }
                    },
                    onMoveFolder = { fromIndex, toIndex ->
                        if (fromIndex in allFolders.value.indices && toIndex in allFolders.value.indices) {
                            val updated = allFolders.value.toMutableList()
                            // removeAt followed by add at toIndex makes the folder end up exactly
                            // at toIndex in the final list, whichever direction it moves.
                            val moved = updated.removeAt(fromIndex)
                            updated.add(toIndex, moved)
                            allFolders.value = updated
                            // Keep the selection on the same folder after the move
                            val oldSelected = selectedFolderIndex.intValue
                            selectedFolderIndex.intValue = when {
                                oldSelected == fromIndex -> toIndex
                                // Moving forward shifts the folders between the two positions back
                                // by one. Example: from 1 to 3 with 2 selected gives 1.
                                fromIndex < toIndex && oldSelected in (fromIndex + 1)..toIndex -> oldSelected - 1
                                // Moving backward shifts the folders between the two positions
                                // forward by one. Example: from 3 to 1 with 1 selected gives 2.
                                fromIndex > toIndex && oldSelected in toIndex until fromIndex -> oldSelected + 1
                                else -> oldSelected
                            }
                            saveFolders(prefs, allFolders, folderAssignments)
                        }
                    }
                )
            }

            if (isSearching.value && searchQuery.value.isNotBlank()) {
                TabRow(
                    selectedTabIndex = searchTab.intValue,
                    containerColor = DarkSurface,
                    contentColor = AccentBlue,
                    divider = {},
                    tabs = { SearchTabsContent(searchTab, filteredRooms, messageResults) }
                )
                // Only tabs 0 (chats) and 1 (messages) draw content; any other index leaves the
                // area below the tab row empty.
                val tabIndex = searchTab.intValue
                if (tabIndex == 0) {
                    if (filteredRooms.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("Чаты не найдены", color = TextSecondary, fontSize = 14.sp)
                        }
                    } else {
                        // weight(1f) lets the list take the column's remaining height below the
                        // tab row.
                        LazyColumn(Modifier.weight(1f)) {
                            // Keys must be unique within a LazyColumn, so two rooms sharing a
                            // roomId would make Compose throw.
                            items(filteredRooms.size, key = { filteredRooms[it].roomId }) { index ->
                                ChatRoomItemContent(index, filteredRooms, drafts, onChatClick, longPressedRoom)
                            }
                        }
                    }
                } else if (tabIndex == 1) {
                    val messages = messageResults.value
                    if (messages.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("Сообщения не найдены", color = TextSecondary, fontSize = 14.sp)
                        }
                    } else {
                        LazyColumn(Modifier.weight(1f)) {
                            // Message results are keyed by event id, and the same uniqueness rule
                            // applies.
                            items(messages.size, key = { messages[it].message.eventId }) { index ->
                                ChatSearchResultItemContent(
                                    items = messages,
                                    onChatClick = { result -> onChatClick(result.roomId) },
                                    searchQuery = searchQuery
                                )(this, index)
                            }
                        }
                    }
                }
            } else if (rooms.value.isEmpty()) {
                // The flag is remembered only while this branch stays in composition, so it starts
                // false again each time the room list becomes empty after having content.
                var showEmptyState by remember { mutableStateOf(false) }
                // With key Unit this runs once per entry into the branch: the spinner shows for
                // 2500 ms, then the empty-state text replaces it if rooms are still empty.
                LaunchedEffect(Unit) {
                    delay(2500)
                    showEmptyState = true
                }
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    if (showEmptyState) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("Нет чатов", color = TextSecondary, fontSize = 16.sp)
                            Spacer(Modifier.height(8.dp))
                            Text("Начните новый чат нажав +", color = TextHint, fontSize = 14.sp)
                        }
                    } else {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(36.dp),
                                color = AccentBlue,
                                strokeWidth = 3.dp
                            )
                            Spacer(Modifier.height(16.dp))
                            Text("Загрузка чатов...", color = TextSecondary, fontSize = 14.sp)
                        }
                    }
                }
            } else {
                // initialPage is only read when the pager state is first created; later selection
                // changes reach the pager through the effects below. pageCount is a lambda, so it
                // picks up the current displayFolders size.
                val pagerState = rememberPagerState(
                    initialPage = selectedFolderIndex.intValue,
                    pageCount = { displayFolders.size }
                )
                // Tab selection drives the pager. The inequality check skips scrolling when the
                // pager already shows that page, such as after a swipe updated the index.
                LaunchedEffect(selectedFolderIndex.intValue) {
                    if (pagerState.currentPage != selectedFolderIndex.intValue) {
                        pagerState.scrollToPage(selectedFolderIndex.intValue)
                    }
                }
                // A swipe drives the selection. The guard stops the two effects from writing back
                // and forth once both values agree.
                LaunchedEffect(pagerState.currentPage) {
                    if (pagerState.currentPage != selectedFolderIndex.intValue) {
                        selectedFolderIndex.intValue = pagerState.currentPage
                    }
                }
                // Each page reads displayFolders[page]; the page count comes from the same list,
                // so page stays within its indices.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.weight(1f)
                ) { page ->
                    FolderPageContent(
                        folder = displayFolders[page],
                        drafts = drafts,
                        onChatClick = onChatClick,
                        rooms = rooms.value,
                        longPressedRoom = longPressedRoom
                    )
                }
            }
        }
    }
}

/*
 * Renders the chat list's folder tabs in a ScrollableTabRow, keeping menu and rename state local
 * and reporting every change to the caller through index-based callbacks. Each tab filters the
 * full room list with its folder's predicate and counts the rooms that have unread messages for
 * its badge. A long press on a custom folder sets menuIndex. The menu items either switch that tab
 * into inline rename mode or call onMoveFolder and onDeleteFolder. The updated order and names are
 * drawn from whatever folders list the caller passes next.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * Scrollable folder tabs. Each tab shows how many of its rooms (taken from unreadCounts through the
 * folder's filter) have unread messages. A long press on a custom folder opens its menu: inline
 * rename, move left or right among the custom folders, and delete. Default folders have no menu and
 * never move, so their indices stay fixed.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChatFolderTabs(
    folders: List<ChatFolder>,
    selectedIndex: Int,
    unreadCounts: List<ChatRoom>,
    onSelect: (Int) -> Unit,
    onRenameFolder: (Int, String) -> Unit,
    onDeleteFolder: (Int) -> Unit,
    onMoveFolder: (Int, Int) -> Unit
) {
    // Index of the folder whose menu is open, and of the folder being renamed; -1 for none.
    var menuIndex by remember { mutableIntStateOf(-1) }
    var renameIndex by remember { mutableIntStateOf(-1) }
    // Holds the text of the name being edited. One holder serves all tabs, since only one tab
    // renames at a time, and it is seeded with the folder's current name when rename is picked.
    val inlineName = remember { mutableStateOf("") }

    // selectedTabIndex also decides which tab the row scrolls into view; the 8 dp edge padding
    // applies when the tabs overflow the width.
    ScrollableTabRow(
        selectedTabIndex = selectedIndex,
        containerColor = DarkSurface,
        contentColor = AccentBlue,
        edgePadding = 8.dp,
        // The saved selection can point past the folder list, and then no indicator is drawn.
        indicator = { tabPositions ->
            if (selectedIndex in tabPositions.indices) {
                // The indicator is moved under the selected tab by offsetting it to that tab's
                // position.
                TabRowDefaults.SecondaryIndicator(
                    Modifier.tabIndicatorOffset(tabPositions[selectedIndex]),
                    color = AccentBlue
                )
            }
        },
        divider = { HorizontalDivider(thickness = 0.5.dp, color = Divider) }
    ) {
        // A tab's index is its position in folders, and that index is the value passed to onSelect
        // and to every folder callback.
        folders.forEachIndexed { index, folder ->
            val isSelected = index == selectedIndex
            // Counts rooms, not messages: matching rooms with 5, 0 and 2 unread give a badge of 2.
            // This is recomputed for every tab on each recomposition.
            val unread = unreadCounts.filter(folder.filter).count { it.unreadCount > 0 }
            // A tap selects the tab. A long press opens the menu only for custom folders, so
            // default folders can be selected but never renamed, moved or deleted from here.
            Box(
                modifier = Modifier
                    .combinedClickable(
                        onClick = { onSelect(index) },
                        onLongClick = {
                            if (!folder.isDefault) menuIndex = index
                        }
                    )
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // In rename mode, the label and badge are replaced by a 120 dp single-line field
                // with a confirm button.
                if (renameIndex == index) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        BasicTextField(
                            value = inlineName.value,
                            onValueChange = { inlineName.value = it },
                            singleLine = true,
                            textStyle = TextStyle(color = TextPrimary, fontSize = 15.sp),
                            cursorBrush = SolidColor(AccentBlue),
                            modifier = Modifier.width(120.dp)
                        )
                        // Confirm trims the name and accepts it only if it is non-empty and
                        // contains no comma; otherwise the field stays open with its text.
                        IconButton(
                            onClick = {
                                val newName = inlineName.value.trim()
                                // A comma would split the name when saved assignments are read back.
                                if (newName.isNotEmpty() && ',' !in newName) {
                                    // Rename mode is left only after the callback has been given
                                    // the new name.
                                    onRenameFolder(index, newName)
                                    renameIndex = -1
                                }
                            },
                            content = { ChatListScreenCheckIcon(inlineName)() }
                        )
                    }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = folder.name,
                            color = if (isSelected) AccentBlue else TextSecondary,
                            fontSize = 15.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                        )
                        // The badge is hidden at zero. It is at least 18 dp, so a one-digit count
                        // draws as a circle and longer counts widen it.
                        if (unread > 0) {
                            Spacer(Modifier.width(6.dp))
                            Box(
                                modifier = Modifier
                                    .defaultMinSize(minWidth = 18.dp, minHeight = 18.dp)
                                    .clip(CircleShape)
                                    .background(if (isSelected) AccentBlue else TextSecondary),
                                contentAlignment = Alignment.Center
                            ) {
                                // The badge text is the raw count, with no upper cap.
                                Text(
                                    text = unread.toString(),
                                    color = TextPrimary,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Medium,
                                    modifier = Modifier.padding(horizontal = 4.dp)
                                )
                            }
                        }
                    }
                }

                // Each tab hosts its own menu so the menu anchors below that tab. Only the menu
                // whose index matches menuIndex expands, and dismissing it resets menuIndex to -1.
                DropdownMenu(
                    expanded = menuIndex == index,
                    onDismissRequest = { menuIndex = -1 },
                    containerColor = DarkSurface
                ) {
                    // Rename copies the current name into the field, switches this tab to edit
                    // mode and closes the menu.
                    DropdownMenuItem(
                        text = { Text("Переименовать", color = TextPrimary) },
                        onClick = {
                            inlineName.value = folder.name
                            renameIndex = index
                            menuIndex = -1
                        }
                    )
                    // Moves stay among the custom folders, which follow the defaults.
                    if (index > 0 && !folders[index - 1].isDefault) {
                        DropdownMenuItem(
                            text = { Text("Переместить влево", color = TextPrimary) },
                            onClick = {
                                onMoveFolder(index, index - 1)
                                menuIndex = -1
                            }
                        )
                    }
                    // Moving right is offered whenever another folder follows; unlike the left
                    // move, the neighbour's isDefault flag is not checked here.
                    if (index < folders.lastIndex) {
                        DropdownMenuItem(
                            text = { Text("Переместить вправо", color = TextPrimary) },
                            onClick = {
                                onMoveFolder(index, index + 1)
                                menuIndex = -1
                            }
                        )
                    }
                    // Deletion goes straight to onDeleteFolder, with no confirmation step in this
                    // composable.
                    DropdownMenuItem(
                        text = { Text("Удалить папку", color = DangerRed) },
                        onClick = {
                            onDeleteFolder(index)
                            menuIndex = -1
                        }
                    )
                }
            }
        }
    }
}

/*
 * Renders the body of a sheet for starting a conversation, switching between a one-to-one mode and
 * a group mode held in the caller's isGroupMode state. Editable state (mode, group name, selected
 * users, search text) is owned by the caller and written directly here, while the user lists and
 * the isCreating flag are read-only inputs. Rows are built by NewChatDialogItem, which receives
 * onCreateDm, selectedUsers and isGroupMode, so tapping a row can start a chat or change the
 * selection. The header button passes the group name and a copy of the selection to onCreateGroup,
 * and the bottom area chooses between a loading state, an empty-result message and the user list.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * The users list is only used to decide whether to show the loading state, while filteredUsers
 * supplies the rows that are actually shown. The isCreating flag disables the create button and
 * shows a progress bar, but it does not block the mode chips or the search field.
 */
@Composable
internal fun NewChatDialogSheetContent(
    isGroupMode: MutableState<Boolean>,
    groupName: MutableState<String>,
    selectedUsers: SnapshotStateList<UserDto>,
    onOpenContacts: () -> Unit,
    searchQuery: MutableState<String>,
    filteredUsers: List<UserDto>,
    users: List<UserDto>,
    isCreating: Boolean,
    onCreateDm: (UserDto) -> Unit,
    onCreateGroup: (String, List<UserDto>) -> Unit
) {
    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                if (isGroupMode.value) "Новая группа" else "Новый чат",
                color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // The create button appears only in group mode with at least one selected user, so
            // this button never calls onCreateGroup with an empty list.
            if (isGroupMode.value && selectedUsers.isNotEmpty()) {
                Button(
                    onClick = { onCreateGroup(groupName.value.ifBlank { "Группа" }, selectedUsers.toList()) },
                    enabled = !isCreating,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentBlue),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp)
                ) {
                    NewChatDialogButtonLabel(selectedUsers)
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
        ) {
            // Leaving group mode clears the selection, so group picks do not carry into chat mode.
            // Entering group mode keeps the selection, and neither chip resets groupName.
            FilterChip(selected = !isGroupMode.value, onClick = { isGroupMode.value = false; selectedUsers.clear() },
                label = { Text("Чат", fontSize = 13.sp) },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.Message, null, Modifier.size(14.dp)) })
            FilterChip(selected = isGroupMode.value, onClick = { isGroupMode.value = true },
                label = { Text("Группа", fontSize = 13.sp) },
                leadingIcon = { Icon(Icons.Default.Group, null, Modifier.size(14.dp)) })
            // This chip is never shown as selected and only forwards the tap to onOpenContacts.
            FilterChip(selected = false, onClick = onOpenContacts,
                label = { Text("Контакты", fontSize = 13.sp) },
                leadingIcon = { Icon(Icons.Default.Contacts, null, Modifier.size(14.dp)) })
        }

        if (isGroupMode.value) {
            OutlinedTextField(value = groupName.value, onValueChange = { groupName.value = it },
                placeholder = { Text("Название группы", color = TextHint, fontSize = 14.sp) },
                singleLine = true, shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary, cursorColor = AccentBlue, focusedBorderColor = AccentBlue, unfocusedBorderColor = Divider),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
            )
            Spacer(Modifier.height(8.dp))

            if (selectedUsers.isNotEmpty()) {
                LazyRow(modifier = Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The row indexes into this copy, but the live selectedUsers list is also
                    // passed so each chip can change the selection.
                    val selected = selectedUsers.toList()
                    items(selected.size) { index ->
                        NewChatItemContent(selected, selectedUsers)(this, index)
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }

        OutlinedTextField(
            value = searchQuery.value, onValueChange = { searchQuery.value = it },
            placeholder = { Text("Поиск пользователей", color = TextHint, fontSize = 14.sp) },
            leadingIcon = { Icon(Icons.Default.Search, null, tint = TextHint, modifier = Modifier.size(20.dp)) },
            trailingIcon = { NewChatDialogClearSearchButton(searchQuery) },
            singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary, cursorColor = AccentBlue, focusedBorderColor = AccentBlue, unfocusedBorderColor = Divider)
        )

        Spacer(Modifier.height(8.dp))

        // The progress bar takes extra space only while a creation is running, which pushes the
        // list down.
        if (isCreating) {
            LinearProgressIndicator(color = AccentBlue, modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp))
            Spacer(Modifier.height(8.dp))
        }

        when {
            // An empty full list is treated as still loading. It is checked first, so a list that
            // has not arrived yet is not reported as "not found".
            users.isEmpty() -> Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(modifier = Modifier.size(32.dp), color = AccentBlue, strokeWidth = 3.dp)
                    Spacer(Modifier.height(12.dp))
                    Text("Загрузка пользователей...", color = TextHint, fontSize = 14.sp)
                }
            }
            // This message shows only when users exist but the current query matches none of them.
            // For example, with 5 users and no matches, filteredUsers is empty and this message
            // appears.
            filteredUsers.isEmpty() -> Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Text("Пользователи не найдены", color = TextHint, fontSize = 14.sp)
            }
            else -> LazyColumn(modifier = Modifier.weight(1f)) {
                // With weight(1f), the list fills the height left under the fields. Each row takes
                // the whole filtered list plus an index, so 2 matches produce indices 0 and 1.
                items(filteredUsers.size) { index ->
                    NewChatDialogItem(filteredUsers, selectedUsers, onCreateDm, isGroupMode)(this, index)
                }
            }
        }
    }
}

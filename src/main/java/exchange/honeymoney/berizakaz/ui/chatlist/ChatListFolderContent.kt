/*
 * Shows the folder picker for one chat room. Each non-default folder is a checkable row, and a
 * form below lets the user create a folder. Checked state is read from currentAssignments, but
 * every change is written to folderAssignments, a map from room id to the set of folder names that
 * hold the room. After each change, allFolders and folderAssignments are both passed with prefs to
 * saveFolders, so every edit is persisted right away.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.data.repository.ChatRoom
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

@Composable
internal fun ChatListFolderContent(
    allFolders: MutableState<List<ChatFolder>>,
    currentAssignments: Set<String>,
    room: ChatRoom,
    prefs: SharedPreferences,
    folderAssignments: MutableState<Map<String, Set<String>>>
) {
    Column {
        // Default folders are never listed here, so the empty-state text appears whenever only
        // default folders exist.
        val nonDefaultFolders = allFolders.value.filter { !it.isDefault }
        if (nonDefaultFolders.isEmpty()) {
            Text(
                "Нет папок. Создайте новую.",
                fontSize = 14.sp,
                color = TextSecondary
            )
        } else {
            for (folder in nonDefaultFolders) {
                // The check mark comes from the currentAssignments snapshot passed in, not from
                // folderAssignments, so the row shows whatever the caller supplied on the latest
                // composition.
                val isChecked = currentAssignments.contains(folder.name)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Toggle this room's membership in the folder and persist it
                            val currentFolders = folderAssignments.value[room.roomId] ?: emptySet()
                            // The toggle direction follows isChecked. For example, if room r1 maps
                            // to {"Work"}, tapping the unchecked "Home" row stores {"Work",
                            // "Home"}, and tapping "Work" stores an empty set.
                            val updated = if (isChecked) {
                                currentFolders - folder.name
                            } else {
                                currentFolders + folder.name
                            }
                            // Adding a pair returns a new map that replaces only this room's
                            // entry. Assigning that new instance to the state notifies readers.
                            // Unchecking the last folder leaves the room mapped to an empty set
                            // rather than removing its key.
                            folderAssignments.value = folderAssignments.value + (room.roomId to updated)
                            // Saving comes after the state assignment, so the persisted data
                            // already includes this toggle.
                            saveFolders(prefs, allFolders, folderAssignments)
                        }
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The checkbox repeats the row's toggle. Its checked argument is not used, and
                    // the captured isChecked decides whether the folder is added or removed.
                    Checkbox(
                        checked = isChecked,
                        onCheckedChange = { checked ->
                            val currentFolders = folderAssignments.value[room.roomId] ?: emptySet()
                            val updated = if (isChecked) {
                                currentFolders - folder.name
                            } else {
                                currentFolders + folder.name
                            }
                            folderAssignments.value = folderAssignments.value + (room.roomId to updated)
                            saveFolders(prefs, allFolders, folderAssignments)
                        },
                        colors = CheckboxDefaults.colors(checkedColor = AccentBlue)
                    )
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        Icons.Default.Folder,
                        contentDescription = null,
                        tint = AccentBlue,
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(folder.name, fontSize = 15.sp, color = TextPrimary)
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        HorizontalDivider(thickness = 0.5.dp, color = Divider)
        Spacer(Modifier.height(8.dp))

        // Both values are remembered across recompositions but belong only to this composable. The
        // draft name and the form's visibility are not persisted.
        var creating by remember { mutableStateOf("") }
        var showCreate by remember { mutableStateOf(false) }

        if (showCreate) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = creating,
                    onValueChange = { creating = it },
                    placeholder = { Text("Новая папка...") },
                    modifier = Modifier.weight(1f).height(52.dp),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        cursorColor = AccentBlue,
                        focusedBorderColor = AccentBlue,
                        unfocusedBorderColor = Divider
                    )
                )
                Spacer(Modifier.width(8.dp))
                IconButton(
                    onClick = {
                        if (creating.isNotBlank() && ',' !in creating) {
                            // Trimming happens after validation. isNotBlank guarantees the result
                            // is non-empty, so "  Home " is stored as "Home".
                            val name = creating.trim()
                            // The new folder is appended to the end of the shared folder list.
                            allFolders.value = allFolders.value + ChatFolder(name, { false })
                            val currentFolders = folderAssignments.value[room.roomId] ?: emptySet()
                            // The current room is assigned to the new folder at once. The
                            // copy-and-replace gives the state a fresh map instance.
                            val updatedMap = folderAssignments.value.toMutableMap()
                            updatedMap[room.roomId] = currentFolders + name
                            folderAssignments.value = updatedMap
                            // Clearing the draft and hiding the form means the next creation
                            // starts from an empty field.
                            creating = ""
                            showCreate = false
                            // This save runs after both allFolders and folderAssignments are
                            // updated, so the new folder and its assignment are stored together.
                            saveFolders(prefs, allFolders, folderAssignments)
                        }
                    },
                    // A comma would split the name when saved assignments are read back.
                    enabled = creating.isNotBlank() && ',' !in creating
                ) {
                    Icon(Icons.Default.Add, contentDescription = "Создать")
                }
            }
        } else {
            // This button only reveals the creation form; nothing is saved until the add button
            // succeeds.
            TextButton(onClick = { showCreate = true }) {
                Text("+ Создать папку", color = AccentBlue)
            }
        }
    }
}

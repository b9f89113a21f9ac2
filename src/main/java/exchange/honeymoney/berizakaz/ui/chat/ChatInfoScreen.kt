/*
 * Builds the chat info screen. It collects the chat view model's state and the invite-link state,
 * then keeps the sheet and dialog flags in remembered holders. ChatInfoScreenContent receives
 * these holders and sets them from its rows, and after the Scaffold each holder decides whether
 * its sheet or dialog is composed. Dialog buttons call the view model and reset their own flag, so
 * the flag is the only record of whether a dialog is open. The small LazyItemScope helpers at the
 * end are the fixed gap and header items of the list.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.ui.profile.ThinDivider
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/** Auto-delete choices of the more sheet: seconds (0 turns it off) and label. */
private val autoDeleteChoices = listOf(
    0 to "Выключено",
    3600 to "1 час",
    86400 to "1 день",
    604800 to "1 неделя",
    2592000 to "1 месяц",
)

/**
 * Chat info: header, actions and the direct or group sections (ChatInfoScreenContent), with the more
 * sheet (auto-delete, rename) and the delete, rename, invite, invite-link and kick dialogs that the
 * rows open through the holders below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatInfoScreen(
    chatId: String,
    onBack: () -> Unit,
    onBackToStart: () -> Unit,
    onJoinConference: (String) -> Unit,
    onOpenMediaGallery: (String) -> Unit,
    viewModel: ChatInfoViewModel = hiltViewModel(),
    inviteLinkViewModel: InviteLinkViewModel = hiltViewModel(),
) {
    // This is kept as the State object rather than delegated, because it is handed as is to
    // ChatInfoScreenContent. Reads here go through .value.
    val state = viewModel.state.collectAsStateWithLifecycle()
    // The link state is read only inside the invite-link dialog.
    val linkState by inviteLinkViewModel.linkState.collectAsStateWithLifecycle()
    // These holders use remember, not rememberSaveable, so an open sheet or dialog survives
    // recomposition but not recreation of the activity.
    val showMoreSheet = remember { mutableStateOf(false) }
    val showDeleteMessagesDialog = remember { mutableStateOf(false) }
    val showInviteDialog = remember { mutableStateOf(false) }
    val showInviteLinkDialog = remember { mutableStateOf(false) }
    // A null value means no kick dialog. A non-null member both opens the dialog and supplies the
    // name and userId it acts on.
    val showKickDialog = remember { mutableStateOf<MemberInfo?>(null) }
    // The rename flag is a plain local var and is not passed down. Only the top-bar Edit button
    // and the more sheet's rename row set it.
    var showRenameDialog by remember { mutableStateOf(false) }
    // canManage reads the view model's state, so the state is read here to recompute it on change.
    val canManage = state.value.let { viewModel.canManage() }

    // ChatInfoScreenContent is built anew on each recomposition and invoked with the Scaffold's
    // inner padding, so the list sits below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Информация", color = TextPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // onBack is also passed below as onMessage, so both leave this screen the
                        // same way.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = TextPrimary)
                    }
                },
                actions = {
                    if (canManage) {
                        // The Edit button exists only while canManage is true. The more sheet's
                        // rename row does not check it.
                        IconButton(onClick = { showRenameDialog = true }) {
                            Icon(Icons.Default.Edit, contentDescription = "Изменить название", tint = TextPrimary)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground),
            )
        },
        containerColor = DarkBackground,
    ) { padding ->
        ChatInfoScreenContent(
            state = state,
            onMessage = onBack,
            onCall = onJoinConference,
            onOpenMediaGallery = onOpenMediaGallery,
            roomId = chatId,
            viewModel = viewModel,
            onRoomDeleted = onBackToStart,
            showMoreSheetDelegate = showMoreSheet,
            showDeleteMessagesDialogDelegate = showDeleteMessagesDialog,
            showInviteDialogDelegate = showInviteDialog,
            showInviteLinkDialogDelegate = showInviteLinkDialog,
            showKickDialogDelegate = showKickDialog,
        ).invoke(padding)
    }

    // ─── More: auto-delete and rename ───
    if (showMoreSheet.value) {
        // Dismissing by swipe or outside tap only clears the flag, and nothing is saved.
        ModalBottomSheet(
            onDismissRequest = { showMoreSheet.value = false },
            containerColor = DarkSurface,
        ) {
            Text(
                "Автоудаление сообщений",
                modifier = Modifier.padding(16.dp),
                color = AccentBlue,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Each row sends its seconds value and then closes the sheet. For example, "1 день"
            // calls setAutoDelete(86400), and "Выключено" sends 0.
            autoDeleteChoices.forEach { (seconds, label) ->
                ActionRow(Icons.Default.Timer, label, TextPrimary) {
                    viewModel.setAutoDelete(seconds)
                    showMoreSheet.value = false
                }
            }
            ThinDivider()
            // Both flags change in the same click, so the sheet leaves and the rename dialog
            // appears in one recomposition.
            ActionRow(Icons.Default.Edit, "Переименовать", AccentBlue) {
                showMoreSheet.value = false
                showRenameDialog = true
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    // ─── Delete (leave) the conversation ───
    if (showDeleteMessagesDialog.value) {
        // Confirm clears the flag before calling deleteRoom. onBackToStart runs only if the view
        // model invokes the callback, so a failed delete leaves the user on this screen.
        AlertDialog(
            onDismissRequest = { showDeleteMessagesDialog.value = false },
            title = ChatInfoDeleteTitle.content,
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteMessagesDialog.value = false
                        viewModel.deleteRoom { onBackToStart() }
                    },
                    content = ChatInfoDeleteLabel.content,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteMessagesDialog.value = false },
                    content = ChatInfoCancelLabel.content,
                )
            },
            containerColor = DarkSurface,
        )
    }

    // ─── Rename ───
    if (showRenameDialog) {
        // The remember call sits inside the if, so each opening starts from the current roomName
        // and cancelled edits are dropped. Save is enabled only for a non-blank name and sends it
        // trimmed. For example, "  " keeps Save disabled, while " Team " is saved as "Team".
        var newName by remember { mutableStateOf(state.value.roomName) }
        AlertDialog(
            onDismissRequest = { showRenameDialog = false },
            title = { Text("Название беседы", color = TextPrimary, fontWeight = FontWeight.SemiBold) },
            text = {
                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedBorderColor = AccentGreen,
                        unfocusedBorderColor = TextHint,
                    ),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.renameRoom(newName.trim())
                        showRenameDialog = false
                    },
                    enabled = newName.isNotBlank(),
                    content = ChatInfoSaveLabel.content,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showRenameDialog = false },
                    content = ChatInfoRenameCancelLabel.content,
                )
            },
            containerColor = DarkSurface,
        )
    }

    // ─── Invite a user who is not a member yet ───
    if (showInviteDialog.value) {
        // Matrix IDs are @login on the server of the members' IDs, as the view model maps them.
        val server = (state.value.myUserId ?: state.value.members.firstOrNull()?.userId)?.substringAfter(':')
        // A user is offered only if they have a login and no member has the ID built from it. For
        // example, login "x" with server "host" gives "@x:host", and if that ID is already in
        // members the user is left out.
        val candidates = state.value.allUsers.filter { user ->
            user.login != null && state.value.members.none { it.userId == "@${user.login}:$server" }
        }
        // confirmButton is empty because tapping a candidate row is itself the confirmation.
        AlertDialog(
            onDismissRequest = { showInviteDialog.value = false },
            title = { Text("Пригласить участника", color = TextPrimary, fontWeight = FontWeight.SemiBold) },
            text = {
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // If candidates is empty, the dialog shows only its title and the Cancel
                    // button.
                    items(candidates) { user ->
                        Text(
                            user.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The ID sent here is built exactly as in the filter above, so
                                    // an invited user matches the same member check later.
                                    viewModel.inviteUser("@${user.login}:$server", user.name)
                                    showInviteDialog.value = false
                                }
                                .padding(vertical = 12.dp),
                            color = TextPrimary,
                            fontSize = 15.sp,
                        )
                    }
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(
                    onClick = { showInviteDialog.value = false },
                    content = ChatInfoCancelLabel.content,
                )
            },
            containerColor = DarkSurface,
        )
    }

    // ─── Invite link: the room's first link, or a new one ───
    if (showInviteLinkDialog.value) {
        // The effect is keyed on chatId but lives inside the if, so every opening of the dialog
        // reloads the links.
        LaunchedEffect(chatId) { inviteLinkViewModel.loadLinks(chatId) }
        AlertDialog(
            onDismissRequest = { showInviteLinkDialog.value = false },
            title = { Text("Ссылка-приглашение", color = TextPrimary, fontWeight = FontWeight.SemiBold) },
            text = {
                val link = linkState.link
                when {
                    // Loading takes precedence, so a link already held is hidden while a load or
                    // create is in progress.
                    linkState.isLoading -> CircularProgressIndicator(color = AccentBlue, strokeWidth = 3.dp)
                    // When the link is null and nothing is loading, a "no link yet" note is shown.
                    link != null -> Text(link, color = AccentBlue, fontSize = 15.sp)
                    else -> Text("Ссылки пока нет", color = TextSecondary, fontSize = 15.sp)
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { inviteLinkViewModel.createLink(chatId) },
                    enabled = !linkState.isLoading,
                    content = ChatInfoCreateLinkLabel.content,
                )
            },
            dismissButton = {
                TextButton(onClick = { showInviteLinkDialog.value = false }) {
                    // Close only hides the dialog. linkState stays in the view model and is
                    // reloaded on the next opening.
                    Text("Закрыть", color = AccentBlue)
                }
            },
            containerColor = DarkSurface,
        )
    }

    // ─── Remove a member ───
    showKickDialog.value?.let { member ->
        AlertDialog(
            onDismissRequest = { showKickDialog.value = null },
            title = { Text("Исключить участника?", color = TextPrimary, fontWeight = FontWeight.SemiBold) },
            text = { Text("${member.displayName} будет исключён из группы.", color = TextSecondary, fontSize = 14.sp) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.kickMember(member.userId)
                        showKickDialog.value = null
                    },
                ) {
                    // Confirm kicks by member.userId and then clears the holder, which closes the
                    // dialog whatever the result of the kick.
                    Text("Исключить", color = DangerRed, fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showKickDialog.value = null },
                    content = ChatInfoCancelLabel.content,
                )
            },
            containerColor = DarkSurface,
        )
    }
}

// Fixed items of the chat info list (ChatInfoScreenContent): the gaps between the sections and the
// "Участники" header.
@Composable
internal fun LazyItemScope.UserDetailsGap() = Spacer(Modifier.height(8.dp))

/**
 * Each content lambda has a LazyItemScope receiver, so it is called with this passed explicitly as
 * that receiver.
 */
@Composable
internal fun LazyItemScope.GroupDetailsGap() = ChatInfoGroupDetailsGap.content(this)

/**
 * This gap matches the 8.dp of GroupDetailsGap through ChatInfoGroupActionsGap.
 */
@Composable
internal fun LazyItemScope.GroupActionsGap() = ChatInfoGroupActionsGap.content(this)

/**
 * This item delegates to ChatInfoMembersHeader, which wraps the header text in a full-width
 * DarkSurface.
 */
@Composable
internal fun LazyItemScope.MembersHeader() = ChatInfoMembersHeader.content(this)

/**
 * This gap is inlined at 8.dp rather than going through a holder object, unlike the group gaps.
 */
@Composable
internal fun LazyItemScope.TrailingGap() = Spacer(Modifier.height(8.dp))

/**
 * The 32.dp bottom gap is the largest spacer and leaves room below the last list item.
 */
@Composable
internal fun LazyItemScope.BottomGap() = Spacer(Modifier.height(32.dp))

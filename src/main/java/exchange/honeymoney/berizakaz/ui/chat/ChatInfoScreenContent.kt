/*
 * Renders the chat info screen body from a ChatInfoState holder: a centered spinner while loading,
 * otherwise a lazy list with a header and actions, then either a direct-chat or a group layout,
 * then two trailing gaps. The MutableState flags for sheets and dialogs are passed down unchanged
 * to the item classes, so those items and the caller share the same visibility state. Every branch
 * reads state.value during composition, so a change to the holder recomposes the matching layout.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import exchange.honeymoney.berizakaz.ui.theme.AccentBlue

internal class ChatInfoScreenContent(
    private val state: State<ChatInfoState>,
    private val onMessage: () -> Unit,
    private val onCall: (String) -> Unit,
    private val onOpenMediaGallery: (String) -> Unit,
    private val roomId: String,
    private val viewModel: ChatInfoViewModel,
    private val onRoomDeleted: () -> Unit,
    private val showMoreSheetDelegate: MutableState<Boolean>,
    private val showDeleteMessagesDialogDelegate: MutableState<Boolean>,
    private val showInviteDialogDelegate: MutableState<Boolean>,
    private val showInviteLinkDialogDelegate: MutableState<Boolean>,
    private val showKickDialogDelegate: MutableState<MemberInfo?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The given padding is applied in both branches, so the spinner and the list sit inside
        // the same insets.
        if (state.value.isLoading) {
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = AccentBlue, strokeWidth = 3.dp)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The header and the general actions come first in every loaded layout, whatever
                // the chat type.
                item { ChatInfoItemContent(state = state) }
                item {
                    with(ChatInfoActionsItem(
                        onMessage = onMessage,
                        onCall = onCall,
                        state = state,
                        showMoreSheet = showMoreSheetDelegate,
                    )) { Content() }
                }
                // Chats with at most two members are shown like direct chats
                val isDirectChat =
                    if (!state.value.isDirect && (state.value.memberCount > 2)
                    ) {
                        // Only a chat that is not flagged direct and has more than two members
                        // becomes a group; for example isDirect false with 3 members gives false.
                        false
                    } else {
                        // Covers isDirect true with any member count, and non-direct chats with 0
                        // to 2 members; for example isDirect false with 2 members gives true.
                        true
                    }
                // A direct chat also needs otherUser; if it is null, neither layout block runs and
                // only the header, actions and trailing gaps are shown.
                if (isDirectChat && (state.value.otherUser != null)) {
                    item { with(ChatInfoUserItem(state.value.otherUser!!)) { Content() } }
                    item { UserDetailsGap() }
                    item {
                        with(ChatInfoDirectActionsItem(
                            onOpenMediaGallery = onOpenMediaGallery,
                            roomId = roomId,
                            showDeleteMessagesDialog = showDeleteMessagesDialogDelegate,
                        )) { invoke() }
                    }
                }
                // The group layout adds members, group actions and a member list in place of the
                // single-user section.
                if (!isDirectChat) {
                    item { with(ChatInfoMembersItem(state = state)) { invoke() } }
                    item { GroupDetailsGap() }
                    item {
                        ChatInfoActionsSection(
                            onOpenMediaGallery = onOpenMediaGallery,
                            roomId = roomId,
                            viewModel = viewModel,
                            onRoomDeleted = onRoomDeleted,
                            showInviteDialog = showInviteDialogDelegate,
                            showInviteLinkDialog = showInviteLinkDialogDelegate,
                            showDeleteMessagesDialog = showDeleteMessagesDialogDelegate,
                        )
                    }
                    item { GroupActionsGap() }
                    item { MembersHeader() }
                    // The same members list feeds the item count, the row content and the
                    // content-type lookup, so every index stays within its bounds.
                    val members = state.value.members
                    val memberContent = MemberItemContent(members, viewModel, state, showKickDialogDelegate)
                    // A null key makes items keyed by position, and the content-type function
                    // returns null for each member.
                    items(members.size, null, ItemContentTypeLambda({ null }, members)) { index ->
                        with(memberContent) { invoke(index) }
                    }
                }
                // These gaps close the list in both the direct and the group layouts.
                item { TrailingGap() }
                item { BottomGap() }
            }
        }
    }
}

/*
 * Returns a handler that opens the kick dialog for a member by storing that member in
 * showKickDialog.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun ChatInfoKickMemberAction(
  viewModel: ChatInfoViewModel,
  member: MemberInfo,
  state: State<ChatInfoState>,
  showKickDialog: MutableState<MemberInfo?>,
): () -> Unit {
  return {
      // state.value is read when the handler runs, so the current user id applies; self, the
      // creator, or missing rights do nothing.
      if (viewModel.canManage() && member.userId != state.value.myUserId && !member.isCreator) {
        showKickDialog.value = member
      }
    }
}

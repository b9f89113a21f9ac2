package exchange.honeymoney.berizakaz.ui.chatlist

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import exchange.honeymoney.berizakaz.data.repository.ChatRoom

/**
 * Keeps six captured values and passes them unchanged, in constructor order, to the ChatListScreen
 * handler on every call.
 */
class ChatListScreenExternalSyntheticLambda1 /* synthetic */ (
    val room: ChatRoom,
    val flag: Boolean,
    val folder: ChatFolder,
    val state: MutableState<*>,
    val preferences: SharedPreferences,
    val otherState: MutableState<*>,
) : () -> Any? {
    override fun invoke(): Any? =
        `ChatListScreenKt$ChatListScreen$16`.r8Lambda(room, flag, folder, state, preferences, otherState)
}

package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue

/**
 * Круглая кнопка, которая загружает пользователей и открывает диалог новой переписки.
 *
 * @param viewModel загружает список пользователей через `loadUsers()`.
 * @param showNewChatDialog состояние видимости диалога новой переписки.
 */
@Composable
internal fun ChatListScreenFabContent(
    viewModel: ChatListViewModel,
    showNewChatDialog: MutableState<Boolean>
) {
    // The lambda below keeps the showNewChatDialog instance it was built with; only a new
    // viewModel rebuilds it.
    // Обработчик пересоздаётся только при смене viewModel.
    val onClick: () -> Unit = remember(viewModel) {
        {
            // Users are requested on every tap, before the dialog is made visible.
            viewModel.loadUsers()
            showNewChatDialog.value = true
        }
    }
    FloatingActionButton(
        onClick = onClick,
        modifier = Modifier.size(56.dp),
        shape = CircleShape,
        containerColor = AccentBlue,
        content = { Icon(Icons.Default.Edit, contentDescription = "New chat", tint = Color.White) }
    )
}

/*
 * Compose UI for administering accounts, driven by AdminAccountsViewModel's state flow. The screen
 * lists the users from state. Three pieces of local state decide which dialog is open: the create
 * form, the edit form for one user, or a confirmation for a block, session wipe or delete. Each
 * destructive action is wrapped in a PendingAction whose run lambda reaches the view model only
 * after the confirm button. Dialogs close as soon as they hand their request to the view model,
 * without waiting for its result. UserRow draws one user and opens a dropdown of actions on tap.
 */
package exchange.honeymoney.berizakaz.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.data.remote.dto.UpdateUserRequest
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.profile.translateRole
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.OnlineGreen
import exchange.honeymoney.berizakaz.ui.theme.SenderColors
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/** The roles a new account can be given, as the backend names them. */
private val ROLES = listOf("courier", "dispatcher", "curator", "admin", "accountant", "security", "collector")

/** An admin action waiting for its confirmation. */
private class PendingAction(val title: String, val text: String, val confirm: String, val run: () -> Unit)

/**
 * Account management for admins and curators: every user with his role and state, creating an
 * account, and per user: edit name and phone, block or unblock, end all his sessions, delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminAccountsScreen(
    onOpenDrawer: () -> Unit,
    viewModel: AdminAccountsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, so no
    // updates are drawn in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Dialog state is kept with remember, not in the view model, so an open dialog is not restored
    // after a configuration change.
    var showCreate by remember { mutableStateOf(false) }
    // Holds the user snapshot taken when the action was tapped. The edit dialog keeps those values
    // even if a reload changes the user meanwhile.
    var editing by remember { mutableStateOf<UserDto?>(null) }
    // At most one confirmation can be pending; choosing another action replaces the one waiting.
    var pending by remember { mutableStateOf<PendingAction?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Аккаунты") },
                navigationIcon = { IconButton(onClick = onOpenDrawer) { Icon(Icons.Default.Menu, "Меню") } },
                actions = { IconButton(onClick = { viewModel.load() }) { Icon(Icons.Default.Refresh, "Обновить") } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface, titleContentColor = TextPrimary,
                    navigationIconContentColor = TextPrimary, actionIconContentColor = TextPrimary,
                ),
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showCreate = true }, containerColor = AccentBlue) {
                Icon(Icons.Default.PersonAdd, "Новый пользователь", tint = TextPrimary)
            }
        },
        containerColor = DarkBackground,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // An error shows above the list rather than replacing it, so existing rows stay
            // usable.
            state.error?.let {
                Text(it, color = DangerRed, fontSize = 13.sp, modifier = Modifier.fillMaxWidth().padding(16.dp, 8.dp))
            }
            // The spinner covers only the first load; a reload after an action keeps the list.
            if (state.isLoading && state.users.isEmpty()) {
                Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = AccentBlue) }
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are keyed by user id so each keeps its own menu state across reloads;
                    // duplicate ids would make LazyColumn throw. In onBlock, isBlocked == true
                    // treats null as not blocked, so blocking is offered and the request sends the
                    // inverted flag. The wipe action sends an empty map.
                    items(state.users, key = { it.id }) { user ->
                        UserRow(
                            user = user,
                            onEdit = { editing = user },
                            onBlock = {
                                val blocked = user.isBlocked == true
                                pending = PendingAction(
                                    if (blocked) "Разблокировать?" else "Заблокировать?",
                                    if (blocked) "${user.name} снова сможет входить в приложение."
                                    else "${user.name} не сможет входить, его сеансы будут завершены.",
                                    if (blocked) "Разблокировать" else "Заблокировать",
                                ) { viewModel.blockUser(user.id, mapOf("isBlocked" to !blocked)) }
                            },
                            onWipe = {
                                pending = PendingAction(
                                    "Завершить все сеансы?",
                                    "Все сеансы и устройства пользователя ${user.name} будут завершены.",
                                    "Завершить",
                                ) { viewModel.wipeUser(user.id, emptyMap()) }
                            },
                            onDelete = {
                                pending = PendingAction(
                                    "Удалить пользователя?",
                                    "Учётная запись ${user.name} будет удалена без возможности восстановления.",
                                    "Удалить",
                                ) { viewModel.deleteUser(user.id) }
                            },
                        )
                        // The 72 dp inset is the 16 dp padding plus the 44 dp avatar plus the 12
                        // dp spacer, so the line runs under the text only.
                        HorizontalDivider(Modifier.padding(start = 72.dp), thickness = 0.5.dp, color = Divider)
                    }
                }
            }
        }
    }

    // The dialog is removed right after createUser is called, so the typed fields are gone even if
    // the request then fails.
    if (showCreate) {
        CreateUserDialog(
            onDismiss = { showCreate = false },
            onCreate = { body ->
                viewModel.createUser(body)
                showCreate = false
            },
        )
    }
    // EditUserDialog seeds its fields from this user when it first appears; setting editing back
    // to null removes it and discards any edits.
    editing?.let { user ->
        EditUserDialog(
            user = user,
            onDismiss = { editing = null },
            onSave = { request ->
                viewModel.updateUser(user.id, request)
                editing = null
            },
        )
    }
    // Confirm runs the action before clearing pending; dismissing or cancelling runs nothing.
    pending?.let { action ->
        AlertDialog(
            onDismissRequest = { pending = null },
            title = { Text(action.title, color = TextPrimary) },
            text = { Text(action.text, color = TextSecondary) },
            confirmButton = {
                TextButton(onClick = { action.run(); pending = null }) { Text(action.confirm, color = DangerRed) }
            },
            dismissButton = { TextButton(onClick = { pending = null }) { Text("Отмена", color = TextSecondary) } },
            containerColor = DarkSurface,
        )
    }
}

/** A user's row; a tap opens the menu of admin actions on him. */
@Composable
private fun UserRow(
    user: UserDto,
    onEdit: () -> Unit,
    onBlock: () -> Unit,
    onWipe: () -> Unit,
    onDelete: () -> Unit,
) {
    // Per-row menu state; because items are keyed, it stays with its user when rows move.
    var menuOpen by remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier.fillMaxWidth().clickable { menuOpen = true }.padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // hashCode can be negative, so the remainder is taken first and abs brings it into
            // range. Example: a hash of -7 with 5 colours gives -2, then index 2. The same name
            // always gets the same colour.
            val colorIndex = kotlin.math.abs(user.name.hashCode() % SenderColors.size)
            Box(Modifier.size(44.dp).clip(CircleShape).background(SenderColors[colorIndex]), Alignment.Center) {
                // take(1) on an empty name yields an empty circle instead of throwing.
                Text(user.name.take(1).uppercase(), color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(user.name, color = TextPrimary, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The second line joins login and translated role, dropping whichever is null;
                // with both null it is blank.
                val role = user.role?.let { translateRole(it) }
                Text(
                    listOfNotNull(user.login, role).joinToString(" · "),
                    color = TextSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // A null online state shows as offline.
                if (user.isOnline == true) {
                    Text("в сети", color = OnlineGreen, fontSize = 12.sp)
                } else {
                    Text("не в сети", color = TextHint, fontSize = 12.sp)
                }
                if (user.isBlocked == true) Text("Заблокирован", color = DangerRed, fontSize = 12.sp)
            }
        }
        // The menu is a sibling inside the Box, so it anchors to the tapped row. Each item closes
        // the menu before calling its action.
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }, containerColor = DarkSurfaceVariant) {
            DropdownMenuItem(text = { Text("Изменить", color = TextPrimary) }, onClick = { menuOpen = false; onEdit() })
            DropdownMenuItem(
                text = { Text(if (user.isBlocked == true) "Разблокировать" else "Заблокировать", color = TextPrimary) },
                onClick = { menuOpen = false; onBlock() },
            )
            DropdownMenuItem(text = { Text("Завершить все сеансы", color = TextPrimary) }, onClick = { menuOpen = false; onWipe() })
            DropdownMenuItem(text = { Text("Удалить", color = DangerRed) }, onClick = { menuOpen = false; onDelete() })
        }
    }
}

/**
 * Collects the fields for a new account and hands them to onCreate as a raw map. Trimming, and
 * turning a blank phone into null, happen only when the button is pressed. The password is sent
 * untrimmed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CreateUserDialog(onDismiss: () -> Unit, onCreate: (Map<String, Any?>) -> Unit) {
    var name by remember { mutableStateOf("") }
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    // Kept as state holders rather than delegated vars so they can be passed to
    // RoleDropdownContent as holders, not plain values. The role starts as courier.
    val selectedRole = remember { mutableStateOf("courier") }
    val roleExpanded = remember { mutableStateOf(false) }
    // Login and password are what the backend requires; a blank name falls back to the login there.
    val canCreate = login.isNotBlank() && password.isNotEmpty()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Новый пользователь", color = TextPrimary) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                AdminField("Имя", name) { name = it }
                AdminField("Логин", login) { login = it }
                AdminField("Пароль", password, password = true) { password = it }
                AdminField("Телефон", phone, keyboardType = KeyboardType.Phone) { phone = it }
                Spacer(Modifier.height(8.dp))
                // onExpandedChange writes to the same holder RoleDropdownContent receives, so
                // opening and closing stay in sync.
                ExposedDropdownMenuBox(expanded = roleExpanded.value, onExpandedChange = { roleExpanded.value = it }) {
                    RoleDropdownContent(selectedRole, roleExpanded, ROLES)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = canCreate,
                onClick = {
                    onCreate(
                        mapOf(
                            "name" to name.trim(),
                            "login" to login.trim(),
                            "password" to password,
                            "phone" to phone.trim().ifEmpty { null },
                            "role" to selectedRole.value,
                        )
                    )
                },
            ) { Text("Создать", color = if (canCreate) AccentBlue else TextHint) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена", color = TextSecondary) } },
        containerColor = DarkSurface,
    )
}

/**
 * Only name and phone can be edited, and saving is disabled while the name is blank. Phone is sent
 * trimmed and may be an empty string, unlike the create form, which sends null for a blank phone.
 */
@Composable
private fun EditUserDialog(user: UserDto, onDismiss: () -> Unit, onSave: (UpdateUserRequest) -> Unit) {
    // remember has no key, so the fields are seeded from the user once and keep their edits across
    // recompositions.
    var name by remember { mutableStateOf(user.name) }
    // A null phone shows as an empty field, and saving then sends an empty string.
    var phone by remember { mutableStateOf(user.phone.orEmpty()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Изменить пользователя", color = TextPrimary) },
        text = {
            Column {
                AdminField("Имя", name) { name = it }
                AdminField("Телефон", phone, keyboardType = KeyboardType.Phone) { phone = it }
            }
        },
        confirmButton = {
            TextButton(enabled = name.isNotBlank(), onClick = { onSave(UpdateUserRequest(name = name.trim(), phone = phone.trim())) }) {
                Text("Сохранить", color = if (name.isNotBlank()) AccentBlue else TextHint)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена", color = TextSecondary) } },
        containerColor = DarkSurface,
    )
}

/**
 * Shared text field for both dialogs. Password mode masks the input and forces the password
 * keyboard, ignoring keyboardType.
 */
@Composable
private fun AdminField(
    label: String,
    value: String,
    password: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value, onValueChange = onValueChange, label = { Text(label) }, singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboardType),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary, cursorColor = AccentBlue,
            focusedBorderColor = AccentBlue, unfocusedBorderColor = TextHint,
            focusedLabelColor = AccentBlue, unfocusedLabelColor = TextHint,
        ),
    )
}

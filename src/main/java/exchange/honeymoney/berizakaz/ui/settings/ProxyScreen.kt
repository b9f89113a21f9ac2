/*
 * Renders the proxy settings screen: a list of proxy configurations from ProxyViewModel state,
 * each row with an active switch and, depending on role and type, delete and copy-link buttons,
 * plus a dialog for creating new configurations. ProxyScreen collects the view model state,
 * derives the admin flag from the role, and holds the local state that drives its two dialogs: the
 * config awaiting delete confirmation and whether the add dialog is open. Rows pass toggles
 * straight to the view model, while deletes go through the confirmation dialog first.
 * AddProxyDialog keeps its form in its own remembered state and either hands the fields to
 * ProxyScreen's onCreate or, for XHTTP, calls the view model itself with an extra credentials map.
 */
package exchange.honeymoney.berizakaz.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.data.remote.dto.ProxyConfigDto
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.DarkSurfaceVariant
import exchange.honeymoney.berizakaz.ui.theme.Divider
import exchange.honeymoney.berizakaz.ui.theme.DangerRed
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import org.json.JSONObject
import java.net.URLEncoder

// ── Proxy Screen (Settings) ──

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProxyScreen(onBack: () -> Unit = {}, onMenuClick: (() -> Unit)? = null, viewModel: ProxyViewModel = hiltViewModel()) {
    // Each new state emitted by the view model recomposes the screen; collection pauses while the
    // lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Exact, case-sensitive comparison, so a null role or any other spelling counts as non-admin,
    // which hides Add, the per-row delete buttons and the add dialog, and shows the note at the
    // end of the list.
    val isAdmin = state.myRole == "admin"
    // Held with remember only, so an open dialog is not restored after a configuration change such
    // as rotation.
    var showAddDialog by remember { mutableStateOf(false) }
    // Non-null means the delete confirmation dialog is open for that config; row delete buttons
    // set it and the dialog's buttons clear it.
    var deleteTarget by remember { mutableStateOf<ProxyConfigDto?>(null) }
    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Proxy", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    if (onMenuClick != null) {
                        // When a menu callback is supplied it replaces the Back button entirely,
                        // so onBack goes unused in that case.
                        IconButton(onClick = onMenuClick) { Icon(Icons.Default.Menu, "Menu") }
                    } else {
                        IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") }
                    }
                },
                actions = {
                    if (isAdmin) {
                        TextButton(onClick = { showAddDialog = true }) {
                            Icon(Icons.Default.Add, "Add", Modifier.size(18.dp))
                            Spacer(Modifier.width(4.dp))
                            Text("Add")
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkSurface, titleContentColor = TextPrimary),
            )
        },
        containerColor = DarkBackground,
    ) { padding ->
        if (state.isLoading) {
            // While loading, the spinner replaces the whole list, including any error text.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = AccentBlue, strokeWidth = 3.dp)
            }
        } else {
            LazyColumn(modifier = Modifier.padding(padding)) {
                if (state.configs.isEmpty()) {
                    item {
                        Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                            Text(
                                if (isAdmin) "No proxy configurations. Tap Add to create one."
                                else "No proxy configurations available.",
                                color = TextHint, fontSize = 14.sp,
                            )
                        }
                    }
                }
                // Every config row is followed by its own Divider. The empty-state text above and
                // the notes below are separate items, so a non-admin with no configs sees both
                // messages.
                items(state.configs) { config ->
                    ProxyConfigItem(
                        config = config,
                        isAdmin = isAdmin,
                        onToggle = { active -> viewModel.toggleConfig(config.id, active) },
                        onDelete = { deleteTarget = config },
                    )
                    // The material3 Divider composable is called here with the theme colour of the
                    // same name as its colour argument.
                    Divider(color = Divider, thickness = 0.5.dp)
                }
                // Note for non-admin users
                if (!isAdmin) {
                    item {
                        Text(
                            "Only administrators can manage proxy configurations.",
                            color = TextHint, fontSize = 12.sp,
                            modifier = Modifier.padding(16.dp),
                        )
                    }
                }
                // state is a delegated property read anew on each access, so state.error cannot be
                // smart-cast to non-null inside the item, hence the elvis fallback.
                if (state.error != null) {
                    item {
                        Text(
                            state.error ?: "",
                            color = DangerRed, fontSize = 13.sp,
                            modifier = Modifier.padding(16.dp),
                        )
                    }
                }
            }
        }
    }

    // The dialog is composed only while deleteTarget is non-null, which is what the !! reads below
    // depend on.
    if (deleteTarget != null) {
        // Confirm reads the id before clearing deleteTarget; clearing first would make the !! read
        // throw.
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text("Delete Proxy") },
            text = { Text("Удалить \"${deleteTarget!!.name}\"?", color = TextSecondary) },
            confirmButton = {
                TextButton(onClick = { viewModel.deleteConfig(deleteTarget!!.id); deleteTarget = null }) {
                    Text("Delete", color = DangerRed)
                }
            },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text("Cancel", color = TextSecondary) } },
            containerColor = DarkSurface,
        )
    }

    // isAdmin is checked again here, so the dialog disappears if the role stops being admin;
    // showAddDialog stays true, and the dialog returns if admin comes back.
    if (showAddDialog && isAdmin) {
        // Only non-XHTTP types reach onCreate, which creates, closes and shows the toast; the
        // XHTTP branch creates through the view model and closes via onDismiss without that toast.
        AddProxyDialog(
            users = state.allUsers,
            viewModel = viewModel,
            onDismiss = { showAddDialog = false },
            onCreate = { name, type, host, port, username, password, users ->
                viewModel.createConfig(name, type, host, port, username, password, users)
                showAddDialog = false
                Toast.makeText(context, "Конфигурация создана", Toast.LENGTH_SHORT).show()
            },
        )
    }
}

/**
 * Draws one configuration row: a type icon, name and address, an Active label, an XHTTP copy-link
 * button, the active switch and, for admins, a delete button. It holds no state of its own and
 * reports actions through onToggle and onDelete. The switch is shown and enabled for every user,
 * and onToggle receives the new checked value.
 */
@Composable
private fun ProxyConfigItem(
    config: ProxyConfigDto,
    isAdmin: Boolean,
    onToggle: (Boolean) -> Unit,
    onDelete: () -> Unit,
    ) {
    Surface(modifier = Modifier.fillMaxWidth(), color = DarkSurface) {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Read during composition because the onClick lambda below is not composable and
            // cannot access LocalContext itself.
            val context = LocalContext.current
            // Icon
            val (icon, iconColor) = when (config.type) {
                "socks5" -> Icons.Default.Shield to AccentBlue
                "wireguard" -> Icons.Default.VpnKey to AccentGreen
                "xhttp" -> Icons.Default.Bolt to Color(0xFFC678DD)
                else -> Icons.Default.Language to TextSecondary
            }
            // Types not matched above fall back to the Language icon in TextSecondary; the circle
            // uses the icon colour at 15% alpha as its background.
            Box(
                Modifier.size(44.dp).clip(CircleShape).background(iconColor.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, null, Modifier.size(22.dp), iconColor)
            }

            Spacer(Modifier.width(14.dp))

            // Info
            Column(modifier = Modifier.weight(1f)) {
                Text(config.name, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${config.type.uppercase()} · ${config.host}:${config.port}",
                    color = TextHint, fontSize = 12.sp)
                // Reads the same isActive flag as the switch, so the label and switch change
                // together when new state arrives.
                if (config.isActive) {
                    Text("Активна", color = AccentGreen, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                }
            }

            // Copy VLESS link button (XHTTP only)
            if (config.type == "xhttp") {
                // Builds a VLESS link from the JSON stored in wgConfig and copies it to the
                // clipboard; any failure shows an error toast instead.
                IconButton(
                    onClick = {
                        // XHTTP settings are stored as JSON in wgConfig
                        val json = config.wgConfig ?: ""
                        try {
                            // A null wgConfig becomes "", which JSONObject rejects with a
                            // JSONException, as does any text that is not a JSON object; both
                            // cases land in the catch.
                            val obj = JSONObject(json)
                            // optString falls back to its default only when the key is absent, so
                            // uuid uses username (or "") only if the JSON has no "uuid".
                            val uuid = obj.optString("uuid", config.username ?: "")
                            val path = obj.optString("path", "/")
                            val sni = obj.optString("sni", config.host)
                            val security = obj.optString("security", "tls")
                            val vless = "vless://$uuid@${config.host}:${config.port}" +
                                "?type=xhttp&security=$security&sni=$sni" +
                                "&path=${URLEncoder.encode(path, "UTF-8")}" +
                                "#${URLEncoder.encode(config.name, "UTF-8")}"
                            // The clipboard lookup and write are inside the try, so an exception
                            // from either also shows the error toast.
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("vless", vless))
                            Toast.makeText(context, "VLESS ссылка скопирована", Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            Toast.makeText(context, "Ошибка копирования", Toast.LENGTH_SHORT).show()
                        }
                    },
                    modifier = Modifier.size(36.dp),
                ) {
                    Icon(Icons.Default.ContentCopy, "Copy Link", Modifier.size(18.dp), TextSecondary)
                }
            }

            // Toggle
            Switch(
                checked = config.isActive,
                onCheckedChange = onToggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = TextPrimary,
                    checkedTrackColor = AccentBlue,
                ),
            )

            // Delete (admin only)
            if (isAdmin) {
                // Only sets deleteTarget in the parent; nothing is deleted until the dialog is
                // confirmed.
                IconButton(onClick = onDelete, modifier = Modifier.size(36.dp)) {
                    Icon(Icons.Default.Delete, "Delete", Modifier.size(18.dp), DangerRed)
                }
            }
        }
    }
}

/**
 * Form dialog for a new configuration. Its remembered fields are dropped when showAddDialog goes
 * false and the dialog leaves composition, so each opening starts blank. Create is enabled only
 * once name, host and port are non-blank.
 */
@Composable
private fun AddProxyDialog(
    users: List<UserDto>,
    viewModel: ProxyViewModel,
    onDismiss: () -> Unit,
    onCreate: (String, String, String, Int, String?, String?, List<String>?) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    // The selected type decides which credential fields are shown and which create path the
    // confirm button takes.
    var type by remember { mutableStateOf("http") }
    var host by remember { mutableStateOf("") }
    var port by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // While checked, the assignment list is sent as null; unchecking reveals per-user checkboxes.
    var assignAll by remember { mutableStateOf(true) }
    // Holds user ids and is observable, so checkbox reads recompose when ids are added or removed;
    // ids stay selected when assignAll is re-checked but are then not sent.
    val selectedUsers = remember { mutableStateListOf<String>() }
    var xhttpSni by remember { mutableStateOf("") }
    var xhttpSecurity by remember { mutableStateOf("tls") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add Proxy") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(value = name, onValueChange = { name = it },
                    label = { Text("Name") }, modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    colors = proxyFieldColors())

                Spacer(Modifier.height(8.dp))
                Text("Тип", color = TextHint, fontSize = 12.sp)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each pair maps the stored type value to its chip label; tapping a chip
                    // replaces type.
                    for ((val_, label) in listOf("http" to "HTTP", "socks5" to "SOCKS5", "wireguard" to "WG", "xhttp" to "XHTTP")) {
                        FilterChip(
                            selected = type == val_,
                            onClick = { type = val_ },
                            label = { Text(label) },
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))
                // The WireGuard "Endpoint" label still writes to host, which is sent the same way
                // for every type.
                OutlinedTextField(value = host, onValueChange = { host = it },
                    label = { Text(if (type == "wireguard") "Endpoint" else "Host") }, modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    colors = proxyFieldColors())

                Spacer(Modifier.height(8.dp))
                // Non-digits are stripped as typed, e.g. pasting "80a80" leaves "8080"; length is
                // not limited here.
                OutlinedTextField(value = port, onValueChange = { port = it.filter { ch -> ch.isDigit() } },
                    label = { Text("Port") }, modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    colors = proxyFieldColors())

                Spacer(Modifier.height(8.dp))
                // username and password state are shared across types, so text typed as UUID/Path
                // stays as Username/Password after switching type, and the reverse.
                if (type == "xhttp") {
                    // XHTTP fields: UUID → username, Path → password, SNI + Security → credentials
                    OutlinedTextField(value = username, onValueChange = { username = it },
                        label = { Text("UUID") }, modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp),
                        colors = proxyFieldColors())
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(value = password, onValueChange = { password = it },
                        label = { Text("Path") }, modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp),
                        colors = proxyFieldColors())
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(value = xhttpSni, onValueChange = { xhttpSni = it },
                        label = { Text("SNI") }, modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp),
                        colors = proxyFieldColors())
                    Spacer(Modifier.height(8.dp))
                    Text("Security", color = TextHint, fontSize = 12.sp)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for ((sec, label) in listOf("tls" to "TLS", "reality" to "Reality", "none" to "None")) {
                            FilterChip(
                                selected = xhttpSecurity == sec,
                                onClick = { xhttpSecurity = sec },
                                label = { Text(label) },
                            )
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    LaunchedEffect(xhttpSni, xhttpSecurity) { }
                } else if (type != "wireguard") {
                    // The WireGuard type hides these fields, but any values already in username
                    // and password are still sent on create.
                    OutlinedTextField(value = username, onValueChange = { username = it },
                        label = { Text("Username") }, modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp),
                        colors = proxyFieldColors())
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(value = password, onValueChange = { password = it },
                        label = { Text("Password") }, modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp),
                        colors = proxyFieldColors())
                    Spacer(Modifier.height(8.dp))
                }

                // User assignment
                HorizontalDivider(color = Divider, thickness = 0.5.dp)
                Spacer(Modifier.height(8.dp))
                Text("Назначить", color = TextHint, fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = assignAll, onCheckedChange = { assignAll = it }, colors = CheckboxDefaults.colors(checkedColor = AccentBlue))
                    Text("Все пользователи", color = TextPrimary, fontSize = 14.sp)
                }
                // With no users, nothing is listed, and an unchecked assignAll sends an empty list
                // rather than null.
                if (!assignAll && users.isNotEmpty()) {
                    users.forEach { u ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = selectedUsers.contains(u.id),
                                onCheckedChange = { checked ->
                                    if (checked) selectedUsers.add(u.id) else selectedUsers.remove(u.id)
                                },
                                colors = CheckboxDefaults.colors(checkedColor = AccentBlue),
                            )
                            Text(u.name, color = TextPrimary, fontSize = 13.sp)
                            // The role text and its spacer appear only when the user has a role.
                            u.role?.let { Spacer(Modifier.width(6.dp)); Text(it, color = TextHint, fontSize = 11.sp) }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val portInt = port.toIntOrNull() ?: 0
                    val assignList = if (assignAll) null else selectedUsers.toList()
                    if (type == "xhttp") {
                        // Merge XHTTP fields into credentials
                        val uuid = username
                        // A blank Path is sent as "/" in the credentials map.
                        val path = password.ifBlank { "/" }
                        // A blank SNI falls back to host, e.g. host "h.net" with SNI left empty
                        // stores "sni" to "h.net".
                        val xhttpCreds = mapOf("uuid" to uuid, "path" to path,
                            "sni" to xhttpSni.ifBlank { host }, "security" to xhttpSecurity)
                        // The UUID travels twice, as username (or null if blank) and inside the
                        // map, while password goes as null because the path is only in the map.
                        viewModel.createConfig(name, type, host, portInt, username.takeIf { it.isNotBlank() },
                            null, assignList, xhttpCreds)
                        // Closes through onDismiss directly, since this branch bypasses onCreate.
                        onDismiss()
                    } else {
                        // portInt is 0 when the digits overflow Int, e.g. "99999999999" gives
                        // toIntOrNull null and so 0; "0" itself is also accepted.
                        onCreate(name, type, host, portInt,
                            username.takeIf { it.isNotBlank() },
                            password.takeIf { it.isNotBlank() }, assignList)
                    }
                },
                enabled = name.isNotBlank() && host.isNotBlank() && port.isNotBlank(),
            ) { Text("Create") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = TextSecondary) } },
        containerColor = DarkSurface,
    )
}

/**
 * Must be composable because OutlinedTextFieldDefaults.colors is; every text field in the dialog
 * shares this palette.
 */
@Composable
private fun proxyFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary,
    focusedContainerColor = DarkBackground, unfocusedContainerColor = DarkBackground,
    cursorColor = AccentBlue, focusedBorderColor = AccentBlue, unfocusedBorderColor = DarkSurfaceVariant,
)

/*
 * Renders the finance screen from the state a FinanceViewModel exposes: a balance card, a summary
 * row, and tabs for transactions, the user's own requests and, for managing roles, every pending
 * and confirmed request. The role string in state decides which tabs and action buttons appear,
 * and the buttons hand a request id back to the view model's confirm, approve or reject calls. A
 * floating button opens a dialog that collects type, amount, description and an optional receipt
 * image, then passes them to createRequest together with the content resolver. The selected tab
 * and the dialog's visibility are local remembered state, not part of the view model.
 */
package exchange.honeymoney.berizakaz.ui.finance

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import exchange.honeymoney.berizakaz.BuildConfig
import exchange.honeymoney.berizakaz.data.remote.BalanceResponse
import exchange.honeymoney.berizakaz.data.remote.FinanceRequestDto
import exchange.honeymoney.berizakaz.data.remote.FinanceSummaryResponse
import exchange.honeymoney.berizakaz.data.remote.TransactionDto
import exchange.honeymoney.berizakaz.ui.theme.*
import java.text.NumberFormat
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FinanceScreen(
    onMenuClick: () -> Unit = {},
    viewModel: FinanceViewModel = hiltViewModel(),
) {
    // Collecting with the lifecycle pauses updates while the screen is not at least started; each
    // new state value recomposes the whole screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // This context serves twice: its content resolver lets the view model read the picked receipt,
    // and it shows the toast after sending.
    val context = LocalContext.current

    // Plain remember, not rememberSaveable, so both values return to their defaults when the
    // activity is recreated, for example on rotation.
    var showNewRequest by remember { mutableStateOf(false) }
    // Index 0 is operations, 1 is my requests and 2 is all requests; the tab row below offers
    // index 2 only when canManage holds.
    var selectedTab by remember { mutableIntStateOf(0) }

    // Admin holds both rights. Tab 2 then runs in "all" mode, so an admin gets the confirm buttons
    // on pending requests and the approve buttons on confirmed ones.
    val canConfirm = state.myRole in listOf("admin", "dispatcher")
    // A "dispatcher" gets only confirm and an "accountant" gets only approve; any other role
    // string gets neither, and the third tab is then not offered.
    val canApprove = state.myRole in listOf("admin", "accountant")
    // The third tab is offered when either right is present.
    val canManage = canConfirm || canApprove

    // The dialog is composed outside this Scaffold, after it, and so draws over the whole screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Финансы") },
                navigationIcon = { IconButton(onClick = onMenuClick) { Icon(Icons.Default.Menu, null) } },
                actions = { IconButton(onClick = { viewModel.load() }) { Icon(Icons.Default.Refresh, null) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkSurface, titleContentColor = TextPrimary),
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { showNewRequest = true },
                containerColor = AccentBlue,
            ) {
                // The button only raises the flag; the dialog itself is composed at the end of
                // this function.
                Icon(Icons.Default.Add, null)
            }
        },
        containerColor = DarkBackground,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Balance + Summary cards
            state.balance?.let { BalanceCard(it) }
            // The pending and confirmed counts come from the loaded request lists, not from the
            // summary response. Each card is skipped while its value is still null.
            state.summary?.let { SummaryCard(it, state.pendingRequests.size, state.confirmedRequests.size) }

            // Tabs
            PrimaryTabRow(
                selectedTabIndex = selectedTab,
                containerColor = DarkSurface,
                contentColor = AccentBlue,
            ) {
                // Tab 0 lists the ledger of completed operations.
                Tab(
                    selected = selectedTab == 0,
                    onClick = { selectedTab = 0 },
                    text = { Text("Операции") },
                    icon = { Icon(Icons.Default.SwapHoriz, null, Modifier.size(16.dp)) },
                )
                // Tab 1 lists the user's own requests, shown without action buttons.
                Tab(
                    selected = selectedTab == 1,
                    onClick = { selectedTab = 1 },
                    text = { Text("Мои заявки") },
                    icon = { Icon(Icons.Default.Receipt, null, Modifier.size(16.dp)) },
                )
                // The third tab exists only in the tab row of managing roles.
                if (canManage) {
                    Tab(
                        selected = selectedTab == 2,
                        onClick = { selectedTab = 2 },
                        text = { Text("Все заявки") },
                        icon = { Icon(Icons.Default.AdminPanelSettings, null, Modifier.size(16.dp)) },
                    )
                }
            }

            // While loading, the spinner takes the place of the tab content only; the cards and
            // the tab row stay visible.
            if (state.isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AccentBlue)
                }
            } else {
                // Index 2 can only be reached by tapping the third tab, which is only offered to
                // managing roles.
                when (selectedTab) {
                    0 -> TransactionsList(state.transactions)
                    // The default mode "none" gives plain rows: no requester name and no buttons.
                    1 -> RequestsList(state.myRequests)
                    // Pending rows come first, then confirmed ones. The mode follows the rights:
                    // admin gets "all", accountant (approve only) gets "approve", dispatcher gets
                    // "confirm". All three callbacks are always passed; RequestRow picks the
                    // buttons by mode and status, so an accountant sees buttons only on confirmed
                    // rows.
                    2 -> RequestsList(
                        state.pendingRequests + state.confirmedRequests,
                        mode = if (canApprove && canConfirm) "all" else if (canApprove) "approve" else "confirm",
                        onConfirm = { viewModel.confirmRequest(it) },
                        onApprove = { viewModel.approveRequest(it) },
                        onReject = { viewModel.rejectRequest(it) },
                    )
                }
            }
        }
    }

    // New request dialog
    if (showNewRequest) {
        // Keyed on viewModel and context, so the lambda is rebuilt only when they change; its
        // writes to showNewRequest and selectedTab go through the remembered state holders. The
        // toast appears as soon as createRequest returns. It announces sending, not the outcome.
        val onCreate = remember(viewModel, context) {
            { type: String, amountValue: Double, description: String, receiptUri: Uri? ->
                viewModel.createRequest(type, amountValue, description, receiptUri, context.contentResolver)
                showNewRequest = false
                // Switch to the "my requests" tab after sending
                selectedTab = 1
                Toast.makeText(context, "Отправка заявки...", Toast.LENGTH_SHORT).show()
            }
        }
        // The dialog's fields live in its own remember calls. Because it leaves the composition
        // when the flag drops, each opening starts blank with type "withdrawal".
        NewRequestDialog(
            onDismiss = { showNewRequest = false },
            onCreate = onCreate,
        )
    }
}

@Composable
private fun BalanceCard(balance: BalanceResponse) {
    // The Russian locale groups thousands with a space and uses a decimal comma, so 12345.5 shows
    // as "12 345,5".
    val formatter = NumberFormat.getNumberInstance(Locale("ru"))
    Surface(
        Modifier.fillMaxWidth().padding(12.dp),
        shape = RoundedCornerShape(16.dp),
        color = DarkSurface,
    ) {
        Column(Modifier.padding(20.dp)) {
            Text("Баланс", color = TextSecondary, fontSize = 14.sp)
            // Zero counts as healthy: a balance of 0 is green, and only a negative balance turns
            // red.
            Text(
                "${formatter.format(balance.balance)} ₽",
                color = if (balance.balance >= 0) AccentGreen else DangerRed,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
            )
            // The line about pending withdrawals appears only when that amount is above zero.
            if (balance.pendingWithdrawals > 0) {
                Spacer(Modifier.height(4.dp))
                Text("На выводе: ${formatter.format(balance.pendingWithdrawals)} ₽", color = TextHint, fontSize = 13.sp)
            }
            Spacer(Modifier.height(2.dp))
            // The available amount is always shown and is taken from the response as is, not
            // computed from the balance here.
            Text("Доступно: ${formatter.format(balance.available)} ₽", color = TextSecondary, fontSize = 14.sp)
        }
    }
}

@Composable
private fun SummaryCard(summary: FinanceSummaryResponse, pendingCount: Int, confirmedCount: Int) {
    // The formatter is the same kind as in BalanceCard, so the totals group digits the same way.
    val formatter = NumberFormat.getNumberInstance(Locale("ru"))
    Surface(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        color = DarkSurfaceVariant,
    ) {
        Row(
            Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Signs are added as text, so the totals are shown as magnitudes: a totalExpenses of
            // 1500 displays as "-1 500" in red.
            StatItem("Доходы", "+${formatter.format(summary.totalIncome)}", AccentGreen)
            StatItem("Расходы", "-${formatter.format(summary.totalExpenses)}", DangerRed)
            StatItem("Выводы", "-${formatter.format(summary.totalWithdrawals)}", TextSecondary)
            // The count items show only when they are non-zero, so the row holds three to five
            // items spaced evenly.
            if (pendingCount > 0) StatItem("Ожидают", "$pendingCount", AccentWarning)
            if (confirmedCount > 0) StatItem("К оплате", "$confirmedCount", AccentBlue)
        }
    }
}

@Composable
private fun StatItem(label: String, value: String, color: Color) {
    // The value sits above its smaller, dimmer label.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(label, color = TextHint, fontSize = 10.sp)
    }
}

// ─── Transactions tab ─────────────────────────────────────────────────────

@Composable
private fun TransactionsList(transactions: List<TransactionDto>) {
    // An empty list gives a centred placeholder that fills the space below the tabs.
    if (transactions.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Нет операций", color = TextSecondary)
        }
    } else {
        // Rows are keyed by transaction id, so they keep their identity across reloads; LazyColumn
        // requires each key to be unique within the list.
        LazyColumn {
            items(
                transactions,
                key = { it.id },
            ) { tx ->
                TransactionRow(tx)
            }
        }
    }
}

@Composable
private fun TransactionRow(tx: TransactionDto) {
    // There are six known types. Any other type falls back to the swap icon in secondary colour,
    // and the raw type string is shown as the label.
    val (icon, color, label) = when (tx.type) {
        "income" -> Triple(Icons.Default.ArrowDownward, AccentGreen, "Начисление")
        "expense" -> Triple(Icons.Default.Receipt, DangerRed, "Расход")
        "withdrawal" -> Triple(Icons.Default.ArrowUpward, DangerRed, "Вывод")
        "bonus" -> Triple(Icons.Default.Star, AccentGreen, "Бонус")
        "penalty" -> Triple(Icons.Default.Warning, DangerRed, "Штраф")
        "advance" -> Triple(Icons.Default.AccountBalance, AccentBlue, "Аванс")
        else -> Triple(Icons.Default.SwapHoriz, TextSecondary, tx.type)
    }
    val formatter = NumberFormat.getNumberInstance(Locale("ru"))

    Surface(color = DarkSurface) {
        Row(Modifier.fillMaxWidth().padding(12.dp), Arrangement.Start, Alignment.CenterVertically) {
            // The circle behind the icon is the icon's own colour at 15 % opacity.
            Box(Modifier.size(40.dp).clip(CircleShape).background(color.copy(alpha = 0.15f)), contentAlignment = Alignment.Center) {
                Icon(icon, null, Modifier.size(20.dp), tint = color)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(label, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // A null description leaves only the label; a long one is cut to one line with an
                // ellipsis.
                if (tx.description != null) {
                    Text(tx.description, color = TextHint, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // The sign decides the look. Positive amounts get a "+" and green; zero and negative
            // amounts are red, and negatives take their minus from the formatter, so -500.0 shows
            // as "-500 ₽" and 0.0 as "0 ₽".
            Text(
                "${if (tx.amount > 0) "+" else ""}${formatter.format(tx.amount)} ₽",
                color = if (tx.amount > 0) AccentGreen else DangerRed,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

// ─── Requests tab ─────────────────────────────────────────────────────────

@Composable
private fun RequestsList(
    requests: List<FinanceRequestDto>,
    mode: String = "none",
    onConfirm: ((String) -> Unit)? = null,
    onApprove: ((String) -> Unit)? = null,
    onReject: ((String) -> Unit)? = null,
) {
    // An empty list shows one placeholder, whatever the mode.
    if (requests.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Нет заявок", color = TextSecondary)
        }
    } else {
        // Rows are keyed by request id. In the combined management list, a pending and a confirmed
        // entry must therefore not share an id.
        LazyColumn {
            items(
                requests,
                key = { it.id },
            ) { req ->
                RequestRow(req, mode, onConfirm, onApprove, onReject)
            }
        }
    }
}

@Composable
private fun RequestRow(
    req: FinanceRequestDto,
    mode: String,
    onConfirm: ((String) -> Unit)?,
    onApprove: ((String) -> Unit)?,
    onReject: ((String) -> Unit)?,
) {
    // Only the three types that the dialog can create have their own icon; anything else gets the
    // help icon and its raw type as the label.
    val (icon, label) = when (req.type) {
        "withdrawal" -> Pair(Icons.Default.ArrowUpward, "Вывод")
        "expense" -> Pair(Icons.Default.Receipt, "Расход")
        "advance" -> Pair(Icons.Default.AccountBalance, "Аванс")
        else -> Pair(Icons.Default.Help, req.type)
    }
    // Pending has no case here, so it falls to the else branch and is shown in hint colour, like
    // any unknown status.
    val statusColor = when (req.status) {
        "confirmed" -> AccentBlue
        "approved" -> AccentGreen
        "rejected" -> DangerRed
        else -> TextHint
    }
    // An unknown status string is shown exactly as received.
    val statusLabel = when (req.status) {
        "pending" -> "Ожидает подтверждения"
        "confirmed" -> "Подтверждено"
        "approved" -> "Одобрено"
        "rejected" -> "Отклонено"
        else -> req.status
    }
    val formatter = NumberFormat.getNumberInstance(Locale("ru"))
    // The requester's name is shown only in the management lists
    val showUser = mode != "none"

    Surface(color = DarkSurface) {
        Column(Modifier.fillMaxWidth().padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(40.dp).clip(CircleShape).background(AccentBlue.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(icon, null, Modifier.size(20.dp), tint = AccentBlue)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Row {
                        Text(label, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        // The name is added only in management lists and only when a user object
                        // came with the request.
                        if (showUser && req.user != null) {
                            Spacer(Modifier.width(6.dp))
                            Text("— ${req.user!!.name}", color = TextSecondary, fontSize = 13.sp)
                        }
                    }
                    // The description may take up to two lines here, one more than in a
                    // transaction row.
                    if (req.description != null) {
                        Text(req.description, color = TextHint, fontSize = 12.sp, maxLines = 2)
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The amount is shown without a sign and in neutral colour, unlike transaction
                    // amounts.
                    Text("${formatter.format(req.amount)} ₽", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(statusLabel, color = statusColor, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                }
            }
            // Receipt photo
            if (!req.receiptUrl.isNullOrBlank()) {
                // The receipt block appears only when receiptUrl is neither null nor blank.
                Spacer(Modifier.height(8.dp))
                // The context is read only in this branch, for the image request builder.
                val context = LocalContext.current
                // The URL is the base COURIER_API_URL joined directly to receiptUrl, with no
                // separator added, so the two must join up as they stand. The 52 dp start padding
                // is the 40 dp icon circle plus the 12 dp spacer, which lines the image up with
                // the text column.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data("${BuildConfig.COURIER_API_URL}${req.receiptUrl}")
                        .crossfade(true)
                        .build(),
                    contentDescription = "Чек",
                    modifier = Modifier
                        .padding(start = 52.dp)
                        .heightIn(max = 120.dp)
                        .widthIn(max = 180.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(1.dp, Divider, RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            }

            // Action buttons
            if ((mode == "confirm" || mode == "all") && req.status == "pending" && onConfirm != null) {
                // Confirm buttons need a "confirm" or "all" mode, a "pending" status and a confirm
                // callback. A row has only one status, so at most one of the two button rows
                // appears, even in "all" mode.
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), Arrangement.End, Alignment.Top) {
                    // Rejection is offered at both stages through the same callback; if no reject
                    // callback was passed, the button does nothing.
                    TextButton(onClick = { onReject?.invoke(req.id) }) { Text("Отклонить") }
                    Spacer(Modifier.width(8.dp))
                    // The confirm button is amber, the same warning colour as the "Ожидают" count
                    // in the summary.
                    Button(
                        onClick = { onConfirm(req.id) },
                        colors = ButtonDefaults.buttonColors(containerColor = AccentWarning),
                        shape = RoundedCornerShape(8.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                    ) { Text("Подтвердить") }
                }
            }
            // Approve buttons need an "approve" or "all" mode, a "confirmed" status and an approve
            // callback, so a request can only be approved after it has been confirmed.
            if ((mode == "approve" || mode == "all") && req.status == "confirmed" && onApprove != null) {
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), Arrangement.End, Alignment.Top) {
                    // This reject button sends the same id to the same callback as the one on
                    // pending rows.
                    TextButton(onClick = { onReject?.invoke(req.id) }) { Text("Отклонить") }
                    Spacer(Modifier.width(8.dp))
                    Button(
                        onClick = { onApprove(req.id) },
                        colors = ButtonDefaults.buttonColors(containerColor = AccentGreen),
                        shape = RoundedCornerShape(8.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                    ) { Text("Одобрить") }
                }
            }
        }
    }
}

// ─── New request dialog ───────────────────────────────────────────────────

@Composable
private fun NewRequestDialog(onDismiss: () -> Unit, onCreate: (String, Double, String, Uri?) -> Unit) {
    // The chip values are the strings sent as the request type; the dialog opens with withdrawal
    // selected.
    var type by remember { mutableStateOf("withdrawal") }
    var amount by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var receiptUri by remember { mutableStateOf<Uri?>(null) }

    // GetContent returns null when the user backs out, and the check keeps any image already
    // picked.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) receiptUri = uri
    }

    // The amount is parsed again when Create is tapped. Because the button is disabled unless
    // parsing succeeds, the 0.0 fallback is never sent. An empty description is passed on as an
    // empty string.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onCreate(type, amount.toDoubleOrNull() ?: 0.0, description, receiptUri) },
                // "1.2.3" or a lone "." is no number, and is not sent as a zero sum.
                enabled = amount.toDoubleOrNull() != null,
            ) { Text("Создать") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("Новая заявка") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Тип", color = TextHint, fontSize = 12.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The three chips work as one single-choice group: tapping one sets type, and
                    // only the chip whose value equals type is marked selected.
                    listOf(
                        "withdrawal" to "Вывод",
                        "expense" to "Расход",
                        "advance" to "Аванс",
                    ).forEach { (value, label) ->
                        FilterChip(selected = type == value, onClick = { type = value }, label = { Text(label) })
                    }
                }
                // Only digits and dots survive each edit, so signs, commas, spaces and letters are
                // dropped: pasting "1 500,50" leaves "150050", and a negative amount cannot be
                // typed.
                OutlinedTextField(
                    amount,
                    { amount = it.filter { c -> c.isDigit() || c == '.' } },
                    label = { Text("Сумма") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        cursorColor = AccentBlue,
                        focusedBorderColor = AccentBlue,
                        unfocusedBorderColor = TextHint,
                    ),
                )
                // The description may wrap to at most three visible lines; it is not filtered.
                OutlinedTextField(
                    description,
                    { description = it },
                    label = { Text("Описание") },
                    maxLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        cursorColor = AccentBlue,
                        focusedBorderColor = AccentBlue,
                        unfocusedBorderColor = TextHint,
                    ),
                )

                // Receipt photo picker
                Text("Чек / фото", color = TextHint, fontSize = 12.sp)
                // A picked image replaces the picker button with a preview. The close button
                // clears the Uri, which brings the picker back.
                if (receiptUri != null) {
                    Box(Modifier.fillMaxWidth(), Alignment.TopStart) {
                        AsyncImage(
                            model = receiptUri,
                            contentDescription = "Чек",
                            modifier = Modifier
                                .heightIn(max = 140.dp)
                                .widthIn(max = 200.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .border(1.dp, Divider, RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop,
                        )
                        // The box fills the dialog's width while the image is capped at 200 dp, so
                        // the close button sits at the box's right edge, not always on the image.
                        IconButton(
                            onClick = { receiptUri = null },
                            modifier = Modifier.align(Alignment.TopEnd).size(28.dp)
                                .background(DarkBackground.copy(alpha = 0.7f), CircleShape),
                        ) { Icon(Icons.Default.Close, null) }
                    }
                } else {
                    OutlinedButton(
                        onClick = { photoPicker.launch("image/*") },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        border = ButtonDefaults.outlinedButtonBorder(enabled = true).copy(
                            brush = SolidColor(TextHint),
                        ),
                    ) { Text("Выбрать файл") }
                }
            }
        },
        containerColor = DarkSurface,
    )
}

/*
 * Draws the chat list's app bar without holding any state of its own. Whether search is open and
 * what the query is both come from the caller, and every change goes back through
 * onIsSearchExpandedChange and onSearchQueryChange. The bar therefore changes only after the
 * parent stores the new values and passes them back in. The title and the action button both
 * switch on the same isSearchExpanded flag.
 */
package exchange.honeymoney.berizakaz.ui.chatlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.SearchBarBg
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * Top bar of the chat list. The menu button calls onBack, which opens the drawer. The search button
 * turns the title into a search field; closing the search also clears the query.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatListTopBar(
    isSearchExpanded: Boolean,
    onIsSearchExpandedChange: (Boolean) -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onBack: () -> Unit
) {
    // The title and the action button read the same flag, so the field and the close icon always
    // appear together, and so do the plain title and the search icon.
    TopAppBar(
        title = {
            if (isSearchExpanded) {
                // BasicTextField draws no container, so this Box supplies the rounded SearchBarBg
                // background and the inner padding around the text.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(SearchBarBg)
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // The field keeps no text itself. Each keystroke is sent to
                    // onSearchQueryChange and appears only once the caller passes it back as
                    // searchQuery. In decorationBox the "Поиск" hint is drawn only while the query
                    // is empty, and it is drawn before inner() so the cursor lies over it.
                    BasicTextField(
                        value = searchQuery,
                        onValueChange = onSearchQueryChange,
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(color = TextPrimary, fontSize = 16.sp),
                        singleLine = true,
                        cursorBrush = SolidColor(AccentBlue),
                        decorationBox = { inner ->
                            if (searchQuery.isEmpty()) Text("Поиск", color = TextHint, fontSize = 16.sp)
                            inner()
                        }
                    )
                }
            } else {
                // This title is shown whenever search is closed, whatever searchQuery still holds.
                Text("Чаты", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.Menu, contentDescription = "Меню", tint = TextPrimary)
            }
        },
        actions = {
            if (isSearchExpanded) {
                // Both callbacks run in one click handler, so the parent gets the empty query and
                // the collapse before the next recomposition.
                IconButton(onClick = {
                    onSearchQueryChange("")
                    onIsSearchExpandedChange(false)
                }) {
                    Icon(Icons.Default.Close, contentDescription = "Закрыть поиск", tint = TextPrimary)
                }
            } else {
                // Opening only sets the flag and leaves searchQuery as the caller holds it.
                IconButton(onClick = { onIsSearchExpandedChange(true) }) {
                    Icon(Icons.Default.Search, contentDescription = "Поиск", tint = TextPrimary)
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = DarkSurface,
            titleContentColor = TextPrimary
        )
    )
}

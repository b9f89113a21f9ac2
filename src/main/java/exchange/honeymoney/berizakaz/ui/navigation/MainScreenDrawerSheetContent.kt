/*
 * Renders the navigation drawer's content: a header with the current user's initials, name,
 * contact line and role, then a list of menu entries filtered by that role. The user is read from
 * a State each composition, and the selected route, shared with the rest of the navigation through
 * a MutableState, decides which entry is highlighted. Clicks go to a handler built from the
 * coroutine scope, drawer state and nav controller.
 */
package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import exchange.honeymoney.berizakaz.data.remote.dto.UserDto
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.DrawerHeader
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.MainScreenDrawerSheetContent(
    user: State<UserDto?>,
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    selectedRoute: MutableState<String>
) {
    // The user is read once into a local val so that later null checks smart-cast u.phone, u.email
    // and u.role, which reading user.value each time would not allow.
    val u = user.value
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrawerHeader)
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Avatar
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(AccentBlue),
                contentAlignment = Alignment.Center
            ) {
                // The avatar shows the name's first two characters uppercased, so "anna" becomes
                // "AN". A missing user or name shows "?", and an empty name shows nothing.
                Text(
                    text = (u?.name?.take(2)?.uppercase() ?: "?"),
                    color = TextPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(12.dp))
            // "..." stands in while the user is still null.
            Text(
                text = u?.name ?: "...",
                color = TextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Only one contact line is shown: the phone when present, otherwise the email. A user
            // with neither gets no line.
            if (u?.phone != null) {
                Text(
                    text = u.phone,
                    color = TextSecondary,
                    fontSize = 13.sp
                )
            } else if (u?.email != null) {
                Text(
                    text = u.email,
                    color = TextSecondary,
                    fontSize = 13.sp
                )
            }
            if (u?.role != null) {
                Text(
                    text = u.role,
                    color = TextHint,
                    fontSize = 12.sp
                )
            }
        }
    }

    Spacer(Modifier.height(4.dp))

    // Entries with null requiredRoles are shown to everyone. The others appear only when the
    // user's role is in their list, so a null user or role passes only if that list itself
    // contains null.
    val menuItems = DrawerItem.entries.filter { item ->
        item.requiredRoles == null ||
        u?.role in (item.requiredRoles ?: emptyList())
    }

    menuItems.forEach { item ->
        val isSelected = selectedRoute.value == item.route

        // The handler is remembered per item, scope, drawer state and nav controller. A
        // recomposition caused by selectedRoute changing reuses it, and since selectedRoute is a
        // MutableState, the same object is passed either way.
        val navigateAction = remember(item, scope, drawerState, navController) {
            MainScreenDrawerItemClick(item, scope, navController, selectedRoute, drawerState)
        }

        NavigationDrawerItem(
            icon = { MainScreenIconContent(item, isSelected)() },
            label = { MainScreenLabelContent(item, isSelected)() },
            selected = isSelected,
            onClick = navigateAction,
            modifier = Modifier.padding(horizontal = 8.dp),
            colors = NavigationDrawerItemDefaults.colors(
                selectedContainerColor = AccentBlue.copy(alpha = 0.12f),
                unselectedContainerColor = DarkSurface
            )
        )
    }

}

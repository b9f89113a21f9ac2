package exchange.honeymoney.berizakaz.ui.navigation

import androidx.compose.ui.Modifier
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.navArgument
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import exchange.honeymoney.berizakaz.ui.chatlist.ChatListViewModel
import exchange.honeymoney.berizakaz.ui.profile.ProfileViewModel
import exchange.honeymoney.berizakaz.ui.settings.UpdatePrompt
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The signed-in frame: a role-filtered drawer around the inner graph of tabs, chats, calls and
 * settings. onLoggedOut leads back to sign-in once the profile's sign-out has finished.
 */
@Composable
fun MainScreen(onLoggedOut: () -> Unit = {}) {
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val selectedRoute = remember { mutableStateOf(DrawerItem.CHATS.route) }
    // The incoming call's room (set by MainScreenCallNavigator) and the chat an outgoing call was
    // started from (set by ChatRouteContent); the call screen clears both when it ends.
    val lastCallRoom = remember { mutableStateOf("") }
    val lastCallMatrixRoomId = remember { mutableStateOf("") }

    // Its init starts the Matrix sync that feeds the call flows below.
    val chatListViewModel: ChatListViewModel = hiltViewModel()
    val profileViewModel: ProfileViewModel = hiltViewModel()
    val user = profileViewModel.user.collectAsState()

    LaunchedEffect(Unit) {
        chatListViewModel.incomingMatrixCall.collect(MainScreenCallNavigator(navController, lastCallRoom))
    }
    LaunchedEffect(Unit) {
        chatListViewModel.callCancelled.collect(MainScreenCallCleanup(navController, lastCallRoom))
    }
    // A chat, call or group call that the activity was opened for (notifications, an accepted call)
    MainScreenLaunchTarget(navController, lastCallRoom)

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(drawerContainerColor = DarkSurface) {
                // Scrolls, so that every item of a long role-filtered list stays reachable
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    MainScreenDrawerSheetContent(user, scope, drawerState, navController, selectedRoute)
                }
            }
        }
    ) {
        NavHost(navController = navController, startDestination = DrawerItem.CHATS.route) {
            composable(DrawerItem.CHATS.route) { ChatListDestination(navController, scope, drawerState)(this, it) }
            composable(DrawerItem.CONFERENCES.route) { ConferenceListDestination(navController, scope, drawerState)(this, it) }
            composable(DrawerItem.FINANCE.route) { FinanceDestination(scope, drawerState)(this, it) }
            composable(DrawerItem.CHANNELS.route) { ChannelsDestination(scope, drawerState)(this, it) }
            composable(DrawerItem.ACCOUNTS.route) { AdminAccountsDestination(scope, drawerState)(this, it) }
            composable(DrawerItem.MAP.route) { MapDestination(scope, drawerState)(this, it) }
            composable(DrawerItem.RECORDINGS.route) { with(RecordingsRouteContent(scope, drawerState)) { Content(it) } }
            composable("chat/{roomId}") { with(ChatRouteContent(navController, lastCallMatrixRoomId)) { Content(it) } }
            composable("chat_info/{roomId}") { ChatInfoDestination(navController)(this, it) }
            composable("media_gallery/{chatId}") { MediaGalleryDestination(navController)(this, it) }
            composable("user_profile/{login}") { UserProfileDestination(navController)(this, it) }
            composable(
                "call/{roomName}/{callerName}/{isVideo}/{isIncoming}?autoAccept={autoAccept}",
                arguments = listOf(
                    navArgument("isVideo") { type = NavType.BoolType },
                    navArgument("isIncoming") { type = NavType.BoolType },
                    navArgument("autoAccept") { type = NavType.BoolType; defaultValue = false },
                )
            ) { with(MainScreenCallEntry(scope, chatListViewModel, navController, lastCallRoom, lastCallMatrixRoomId)) { Content(it) } }
            composable("group_call/{matrixRoomId}/{displayName}") { GroupCallDestination(navController)(this, it) }
            composable("conference/{roomName}") { ConferenceDestination(navController, user)(this, it) }
            composable(DrawerItem.PROXY.route) { with(ProxyRouteContent(scope, drawerState)) { Content(it) } }
            composable(DrawerItem.SETTINGS.route) {
                with(ProfileRouteContent(scope, drawerState, navController, profileViewModel, onLoggedOut)) { Content(it) }
            }

            composable("settings_account") { AccountDestination(navController)(this, it) }
            composable("settings_sessions") { SessionsDestination(navController)(this, it) }
            composable("settings_appearance") { AppearanceDestination(navController)(this, it) }
            // The profile's "Тёмная тема" row opens the appearance screen under this name.
            composable("settings_theme") { AppearanceDestination(navController)(this, it) }
            composable("settings_notifications") { NotificationsDestination(navController)(this, it) }
            composable("settings_parameters") { ParametersDestination(navController)(this, it) }
            composable("settings_voice_video") { VoiceVideoDestination(navController)(this, it) }
            composable("settings_proxy") { ProxyDestination(navController)(this, it) }
            composable("settings_security") { SecurityDestination(navController)(this, it) }
            composable("settings_encryption") { EncryptionDestination(navController)(this, it) }
            composable("settings_about") { with(AboutEntry(navController)) { Content(it) } }
        }
    }
    // Asks the courier backend once for a newer version and tells the user of it.
    UpdatePrompt()
}

/**
 * A drawer item's click: the highlight moves at once, the drawer closes and the item's route opens.
 */
internal fun onDrawerItemClick(
    item: DrawerItem,
    scope: CoroutineScope,
    navController: NavHostController,
    state: MutableState<String>,
    drawerState: DrawerState,
) {
    // The highlight moves at once, even when the current destination is unchanged.
    state.value = item.route
    // Closing runs in its own coroutine, so navigation does not wait for the
    // animation.
    scope.launch { closeDrawer(drawerState) }
    // Tapping the item you are already on just closes the drawer.
    if (navController.currentDestination?.route != item.route) {
        navController.navigate(item.route) {
            // Popping to CHATS keeps the stack at CHATS plus one item, while saveState
            // and restoreState keep each item's screen state.
            popUpTo(DrawerItem.CHATS.route) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}

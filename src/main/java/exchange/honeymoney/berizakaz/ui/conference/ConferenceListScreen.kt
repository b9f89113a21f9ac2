/*
 * Shows the conference rooms held by a view model and lets the user join one or create a new one.
 * Two flows, rooms and loading, are collected with lifecycle awareness and pick one of three
 * bodies: a spinner, an empty placeholder or a lazy list of room cards. Every join path (a card
 * tap, its Join button, or the create dialog) ends in the onJoinConference callback with a room
 * name, so the screen itself never navigates. A local showCreate flag is set by the floating
 * button and cleared by dismiss, cancel or create, and it decides whether the dialog is drawn.
 */
package exchange.honeymoney.berizakaz.ui.conference

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.AccentGreen
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextHint
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary
import exchange.honeymoney.berizakaz.ui.theme.TextSecondary

/**
 * TopAppBar is marked experimental in Material3, so this opt-in is needed for the screen to
 * compile without warnings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConferenceListScreen(
    onJoinConference: (String) -> Unit,
    onMenuClick: () -> Unit = {},
    model: ConferenceListViewModel = hiltViewModel(),
) {
    // Collection runs only while the lifecycle is at least STARTED, and each new list or loading
    // value recomposes the body below.
    val rooms by model.rooms.collectAsStateWithLifecycle()
    val loading by model.loading.collectAsStateWithLifecycle()
    // Plain remember keeps the flag across recompositions but not across a configuration change,
    // so an open dialog closes on rotation.
    var showCreate by remember { mutableStateOf(false) }
    Scaffold(
        topBar = { TopAppBar(title={Text("Конференции",fontSize=18.sp,fontWeight=FontWeight.Bold)},
            navigationIcon={IconButton(onClick=onMenuClick){Text("☰",fontSize=22.sp)}},
            colors=TopAppBarDefaults.topAppBarColors(containerColor=DarkSurface,titleContentColor=TextPrimary)) },
        floatingActionButton = {
            FloatingActionButton(onClick={showCreate=true},modifier=Modifier.size(56.dp),shape=CircleShape,containerColor=AccentBlue) {
                // "New" is the accessibility label for the icon-only button.
                Icon(Icons.Default.Add,"New",tint=androidx.compose.ui.graphics.Color.White)
            }},
        containerColor=DarkBackground) { p ->
        when {
            // Loading is checked first, so while it is true the spinner hides any rooms already
            // held.
            loading -> Box(Modifier.fillMaxSize().padding(p),Alignment.Center) {
                CircularProgressIndicator(color=AccentBlue,strokeWidth=3.dp)
            }
            // The placeholder appears only once loading is false and the list is empty.
            rooms.isEmpty() -> Box(Modifier.fillMaxSize().padding(p),Alignment.Center) {
                Column(horizontalAlignment=Alignment.CenterHorizontally) {
                    // A null content description marks the icon as decorative.
                    Icon(Icons.Default.VideoCall,null,Modifier.size(48.dp),tint=TextHint)
                    Spacer(Modifier.height(12.dp))
                    Text("Нет активных конференций",color=TextSecondary,fontSize=15.sp)
                }
            }
            else -> LazyColumn(Modifier.padding(p),contentPadding=PaddingValues(8.dp)) {
                // Each room becomes one card, and its name is the only value handed to the join
                // callback.
                items(rooms) { r ->
                    Card(Modifier.fillMaxWidth().padding(vertical=4.dp).clickable{onJoinConference(r.name)},
                        RoundedCornerShape(12.dp),CardDefaults.cardColors(containerColor=DarkSurface)) {
                        Row(Modifier.padding(16.dp),verticalAlignment=Alignment.CenterVertically) {
                            Icon(Icons.Default.VideoCall,null,Modifier.size(40.dp),tint=AccentBlue)
                            Spacer(Modifier.width(12.dp))
                            // Weight 1f gives this column all the width left over, which keeps the
                            // Join button pinned at the right edge however long the name is.
                            Column(Modifier.weight(1f)) {
                                Text(r.name,color=TextPrimary,fontSize=15.sp,fontWeight=FontWeight.SemiBold)
                                Text("${r.numParticipants} участников",color=TextSecondary,fontSize=13.sp)
                            }
                            // Calls the same callback as tapping the card, giving an explicit join
                            // control.
                            Button(onClick={onJoinConference(r.name)},shape=RoundedCornerShape(20.dp),
                                colors=ButtonDefaults.buttonColors(containerColor=AccentGreen),
                                contentPadding=PaddingValues(horizontal=16.dp,vertical=6.dp)) { Text("Join") }
                        }
                    }
                }
            }
        }
    }
    // The dialog sits outside the Scaffold and is drawn over the whole screen.
    if(showCreate) {
        // This state is remembered inside the if block, so it leaves the composition when the
        // dialog closes and the field starts empty on every opening.
        var roomName by remember { mutableStateOf("") }
        // Both button slots are left empty because the create and cancel actions are laid out
        // inside the text slot. A tap outside or the back key ends up here.
        AlertDialog(onDismissRequest={showCreate=false},
            confirmButton={},dismissButton={},
            title={Text("New Conference",color=TextPrimary)},
            text={Column(Modifier.fillMaxWidth()) {
                OutlinedTextField(value=roomName,onValueChange={roomName=it},modifier=Modifier.fillMaxWidth(),
                    placeholder={Text("Room name")},singleLine=true,shape=RoundedCornerShape(8.dp),
                    colors=OutlinedTextFieldDefaults.colors(focusedTextColor=TextPrimary,unfocusedTextColor=TextPrimary,
                        cursorColor=AccentBlue,focusedBorderColor=AccentBlue))
                // The create button below treats a name of only spaces as blank. With the clock at
                // 1700000000123 ms, the generated name is Conf-1700000000. A non-blank name is
                // passed on unchanged, including any surrounding spaces.
                Spacer(Modifier.height(16.dp))
                // A blank name falls back to a generated one based on the current time in seconds
                Button(onClick={val n=roomName.ifBlank{"Conf-${System.currentTimeMillis()/1000}"};showCreate=false;onJoinConference(n)},
                    modifier=Modifier.fillMaxWidth(),shape=RoundedCornerShape(12.dp),
                    colors=ButtonDefaults.buttonColors(containerColor=AccentBlue)) { Text("Create & Join") }
                Spacer(Modifier.height(8.dp))
                // Cancel only closes the dialog. The typed name is dropped with it and nothing
                // reaches the join callback.
                OutlinedButton(onClick={showCreate=false},modifier=Modifier.fillMaxWidth(),shape=RoundedCornerShape(12.dp),
                    colors=ButtonDefaults.outlinedButtonColors(contentColor=TextSecondary)) { Text("Cancel") }
            }},containerColor=DarkSurface)
    }
}

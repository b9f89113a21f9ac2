package exchange.honeymoney.berizakaz

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import dagger.hilt.android.AndroidEntryPoint
import exchange.honeymoney.berizakaz.ui.navigation.AppNavGraph
import exchange.honeymoney.berizakaz.ui.theme.BeriZakazTheme

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    // Written by ConferenceScreen when a meeting is opened.
    val activeConferenceUrl = mutableStateOf<String?>(null)
    val conferenceMinimized = mutableStateOf(false)
    val showConferenceMiniPlayer = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { BeriZakazTheme { AppNavGraph() } }
    }
}

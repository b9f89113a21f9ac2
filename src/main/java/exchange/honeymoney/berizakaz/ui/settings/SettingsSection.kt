/*
 * Two building blocks for the settings screens. SettingsScreenFrame supplies the top bar, the back
 * arrow and a scrolling column. SettingsSection supplies a heading and a surface block. Screens
 * place one or more sections inside the frame's content lambda, so the sections stack down the
 * scrolling column.
 */
package exchange.honeymoney.berizakaz.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.DarkBackground
import exchange.honeymoney.berizakaz.ui.theme.DarkSurface
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/**
 * A section header above a DarkSurface block. The block pads its content by 16 dp on each side,
 * which the callers' divider insets count on.
 */
@Composable
fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The heading and the block share one full-width column, so the heading's 20 dp top padding is
    // the gap between consecutive sections.
    Column(Modifier.fillMaxWidth()) {
        Text(
            title,
            color = AccentBlue,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp)
        )
        // Passing content straight to the inner column makes its ColumnScope that padded column,
        // so callers' weight and alignment calls apply inside the block.
        Surface(Modifier.fillMaxWidth(), color = DarkSurface) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), content = content)
        }
    }
}

/**
 * The frame of a settings screen: a top bar with the title and a back arrow over a scrolling
 * column on the dark background.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreenFrame(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Callers such as AboutScreen and the toggle screens get their back handling only through the
    // arrow's onBack.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The text is the icon's content description, read out by accessibility
                        // services.
                        Icon(Icons.Default.ArrowBack, "Назад")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkSurface,
                    titleContentColor = TextPrimary
                )
            )
        },
        containerColor = DarkBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            // padding(padding) comes before verticalScroll, so the top bar inset stays outside the
            // scrolling area and content never slides under the bar.
            content()
            // A 32 dp tail so the last section does not sit against the bottom edge when scrolled
            // fully down.
            Spacer(Modifier.height(32.dp))
        }
    }
}

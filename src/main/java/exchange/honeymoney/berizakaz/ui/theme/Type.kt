package exchange.honeymoney.berizakaz.ui.theme

import androidx.compose.material3.Typography

// Material 3's type scale on the system font families (the app ships no fonts).
val AppTypography = Typography()

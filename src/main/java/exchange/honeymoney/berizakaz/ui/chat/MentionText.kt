package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.sp
import exchange.honeymoney.berizakaz.ui.theme.AccentBlue
import exchange.honeymoney.berizakaz.ui.theme.TextPrimary

/** "@login" not preceded by a letter or digit (so e-mail addresses are left alone), no trailing dot. */
private val MentionPattern = Regex("(?<![A-Za-z0-9])@[A-Za-z0-9._-]*[A-Za-z0-9_-]")

/**
 * Message text in which every @login is highlighted and tappable; a tap passes the login without
 * the "@".
 */
@Composable
internal fun MentionText(text: String, onMentionClick: (String) -> Unit) {
    val annotated = buildAnnotatedString {
        var last = 0
        MentionPattern.findAll(text).forEach { match ->
            append(text.substring(last, match.range.first))
            val login = match.value.removePrefix("@")
            withLink(
                LinkAnnotation.Clickable(
                    tag = login,
                    styles = TextLinkStyles(SpanStyle(color = AccentBlue, fontWeight = FontWeight.Medium))
                ) { onMentionClick(login) }
            ) {
                append(match.value)
            }
            last = match.range.last + 1
        }
        append(text.substring(last))
    }
    Text(text = annotated, color = TextPrimary, fontSize = 15.sp)
}

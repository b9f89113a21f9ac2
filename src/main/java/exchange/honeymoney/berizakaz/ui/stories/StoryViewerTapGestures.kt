package exchange.honeymoney.berizakaz.ui.stories

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// A tap on the left third of the viewer goes back, anywhere else goes forward.
internal suspend fun PointerInputScope.detectStoryViewerTaps(
    onPrev: () -> Unit,
    onNext: () -> Unit,
) {
    // size.width is Int pixels, so the split truncates: a width of 1000 sends x below 333 back.
    detectTapGestures { offset ->
        if (offset.x < size.width / 3) onPrev() else onNext()
    }
}

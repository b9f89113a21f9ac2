/*
 * Holds fourteen captured values and, when invoked with a Composer and an Int, passes them all to
 * chatScreenContent and returns its result.
 */
package exchange.honeymoney.berizakaz.ui.chat

import androidx.compose.runtime.Composer

class ChatScreenLambda54(
    val text: String,
    val isSelected: Boolean,
    val count: Int,
    val isEnabled: Boolean,
    val onValueChange: (Any?) -> Any?,
    val onClick1: () -> Any?,
    val onClick2: () -> Any?,
    val onClick3: () -> Any?,
    val onClick4: () -> Any?,
    val onClick5: () -> Any?,
    val onClick6: () -> Any?,
    val first: Int,
    val second: Int,
    val third: Int,
) : Function2<Composer?, Int?, Any?> {
        override fun invoke(p1: Composer?, p2: Int?): Any? {
            // The two invoke arguments go after the captured fields, so this order must match
            // chatScreenContent's parameters.
            return chatScreenContent(
                text, isSelected, count, isEnabled, onValueChange,
                onClick1, onClick2, onClick3, onClick4, onClick5, onClick6,
                    first, second, third, p1, p2
            )
        }
    }

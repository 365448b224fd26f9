/*
 * Shows an XML hex keypad inside Compose and forwards each button tap to a callback supplied by
 * the caller. The update block runs after inflation and again on recomposition, so the listeners
 * are re-attached each time and use the latest lambdas. Each digit reaches onKeyPress as a single
 * uppercase character, while Enter and Done both call onDone.
 */
package com.zensanex.opensyde.screens.can_monitor

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidViewBinding
import com.zensanex.opensyde.databinding.KeyboardViewBinding

@Composable
fun CanHexKeyboard(
    onDelete: () -> Unit = {},
    onBackspace: () -> Unit = {},
    onDone: () -> Unit = {},
    onKeyPress: (String) -> Unit = {},
    transparent: Boolean = false,
) {
    AndroidViewBinding(
        KeyboardViewBinding::inflate,
        update = {
            if (transparent) {
                // The background changes only when transparent is true; otherwise the layout's own
                // background stays.
                root.setBackgroundColor(Color.TRANSPARENT)
            }
            // Each hex button emits its own digit
            val keyMap = mapOf(
                btnHexC to "C", btnHexD to "D", btnHexE to "E", btnHexF to "F",
                btnHex8 to "8", btnHex9 to "9", btnHexA to "A", btnHexB to "B",
                btnHex4 to "4", btnHex5 to "5", btnHex6 to "6", btnHex7 to "7",
                btnHex0 to "0", btnHex1 to "1", btnHex2 to "2", btnHex3 to "3"
            )
            keyMap.forEach { (btn, value) ->
                btn.setOnClickListener { onKeyPress(value) }
            }
            btnHexDelete.setOnClickListener { onDelete() }
            btnHexBackspace.setOnClickListener { onBackspace() }
            btnHexDone.setOnClickListener { onDone() }
            btnEnter.setOnClickListener { onDone() }
        }
    )
}

@Preview(showBackground = true)
@Composable
private fun CanHexKeyboardPreview() {
    // Every callback defaults to a no-op, so the preview renders without any wiring.
    CanHexKeyboard()
}

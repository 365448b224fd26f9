/*
 * Shows a modal dialog with a centred title, a message and one button, all text supplied by the
 * caller. The dialog keeps no state of its own: it stays up for as long as the caller composes it,
 * and the button's callback is its only way out.
 */
package com.zensanex.opensyde.screens.can_monitor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The passed modifier comes first, so the surface background and the 10 dp inner padding are added
 * after it.
 */
@Composable
fun CanSelectionDialog(
    onClick: () -> Unit,
    label: String = "",
    message: String = "",
    btnLabel: String = "",
    modifier: Modifier = Modifier
) {
    // Dismiss requests such as a back press or an outside tap do nothing, so only the button can
    // end the dialog.
    BasicAlertDialog(
        onDismissRequest = {  },
        modifier = modifier
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(10.dp))
            .padding(10.dp)
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(text = label, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
            Text(text = message, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top) {
                // Pressing does not hide the dialog; onClick must stop composing it.
                Button(onClick = { onClick() }) {
                    Text(btnLabel)
                }
            }
        }
    }
}

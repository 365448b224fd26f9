/*
 * Shows a bordered card for a receive message box, with a tappable ID field and an Extended
 * checkbox. Tapping the ID sets currentField to Field.ID. That gives the field a thicker border
 * and tells whatever edits the box where keystrokes go. The ID text itself is always read from
 * messageBox.value.id. The checkbox writes each choice both to a local state and to the box
 * object.
 */
package com.zensanex.opensyde.screens.can_monitor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zensanex.opensyde.data.Field
import com.zensanex.opensyde.data.MessageBox

/**
 * The receive editor: the ID to filter on, entered with the hex keyboard, and whether it is
 * extended.
 */
@Composable
fun ReceiveMessageBox(
    messageBox: MutableState<MessageBox>,
    currentField: MutableState<Field>,
    modifier: Modifier = Modifier,
) {
    // Read from the box only on the first composition, then kept across recompositions by
    // remember.
    val isExtended = remember { mutableStateOf(messageBox.value.extended) }
    Card(
        modifier = Modifier.padding(10.dp),
        shape = RoundedCornerShape(0.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),
        colors = CardDefaults.cardColors().copy(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("ID:", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                // The prefix is drawn separately, so the ID string holds only the hex digits, as
                // in the "0000" that the monitor tests tap.
                Text("0x", style = MaterialTheme.typography.titleMedium)
                // Order matters here: padding comes after border and clickable, so the 10 dp space
                // lies inside the border and inside the tap target. The border is 2 dp while this
                // is the selected field and 1 dp otherwise.
                Text(
                    text = messageBox.value.id,
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            BorderStroke(
                                if (currentField.value == Field.ID) 2.dp else 1.dp,
                                MaterialTheme.colorScheme.onSurface
                            )
                        )
                        .clickable { currentField.value = Field.ID }
                        .padding(10.dp),
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Extended:", style = MaterialTheme.typography.bodyLarge)
                // Both writes are needed: the local state is what the checkbox draws from, and the
                // box keeps the stored value.
                Checkbox(checked = isExtended.value, onCheckedChange = {
                    isExtended.value = it
                    messageBox.value.extended = it
                })
            }
        }
    }
}

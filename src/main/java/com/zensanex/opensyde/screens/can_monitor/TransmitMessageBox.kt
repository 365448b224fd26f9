/*
 * Renders a card for one CAN transmit message: a 0x-prefixed ID box, a DLC box, a row of
 * two-character boxes (one per data byte), and checkboxes for Extended and Remote request. None of
 * the text boxes accept keyboard edits. Their text is rebuilt by LaunchedEffect blocks keyed on
 * messageBox's id, dlc and data, which clean each value, write it back and set focus. Taps land on
 * transparent overlays, which request focus and store the selected box in currentField.
 * currentField then sets border widths and hides the soft keyboard.
 */
package com.zensanex.opensyde.screens.can_monitor

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zensanex.opensyde.data.Field
import com.zensanex.opensyde.data.MessageBox
import com.zensanex.opensyde.data.MessageBoxType
import com.zensanex.opensyde.utils.isValidHex

/**
 * Both parameters are shared state. messageBox supplies the ID, DLC, data and extended flag, and
 * its properties are written back in place. currentField records which box (ID, DLC or DATA) is
 * selected.
 */
@Composable
fun TransmitMessageBox(
    messageBox: MutableState<MessageBox>,
    currentField: MutableState<Field>,
    modifier: Modifier = Modifier,
) {

    // DLC kept as text and seeded once from messageBox. Later changes arrive only through the dlc
    // effect below.
    val dlcText = remember {
        mutableStateOf(
            messageBox.value.dlc.toString()
        )
    }

    val focusRequester = remember { FocusRequester() }
    val dlcFocus = remember { FocusRequester() }
    val dataFocus = remember { FocusRequester() }
    val controller = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    // Starts false. When true, the ID is shown and cleaned as decimal, while messageBox still
    // stores it as hex.
    val isDecimal = remember {
        mutableStateOf(false)
    }
    val isExtended = remember {
        mutableStateOf(messageBox.value.extended)
    }
    val idError = remember {
        mutableStateOf("")
    }

    // Recomputed on every recomposition. In decimal mode a stored hex "1F" displays as "31", and
    // an ID that does not parse as hex displays as "".
    var id = if (isDecimal.value) {
        messageBox.value.id.toIntOrNull(16)?.toString() ?: ""
    } else {
        messageBox.value.id
    }
    // Empty or non-numeric DLC text counts as 0 bytes.
    val dlcNumber = dlcText.value.let {
        it.toIntOrNull() ?: 0
    }
    // One requester per data byte, rebuilt when dlcNumber changes so the list size matches the
    // boxes drawn by repeat(dlcNumber).
    val focusRequesters = remember(dlcNumber) { List(dlcNumber) { FocusRequester() } }


    // Seeded once; afterwards only the id effect replaces it.
    val idField = remember {
        mutableStateOf(
            TextFieldValue(
                text = id,
            )
        )
    }
    val dlcField = remember {
        mutableStateOf(
            TextFieldValue(
                text = dlcText.value,
            )
        )
    }


    val dataField = remember {
        mutableStateOf(
            TextFieldValue(
                text = messageBox.value.data,
            )
        )
    }
    // Data with spaces removed, so byte i sits at characters 2i and 2i+1. For example, "12 AB 3"
    // becomes "12AB3".
    val dataValue = remember {
        mutableStateOf(
            messageBox.value.data.replace(" ", "").trim()
        )
    }

    // Whenever the selected box changes, the soft keyboard is dismissed.
    LaunchedEffect(currentField.value) {
        controller?.hide()

    }
    // Keep only the characters allowed for the current ID format and length
    LaunchedEffect(messageBox.value.id) {
        // Digit limit for the ID. Extended gives 8 hex or 9 decimal digits, and standard gives 4
        // in either format.
        val digits =
            if (isExtended.value) {
                if (isDecimal.value) 9
                else 8
            } else 4

        // Drops disallowed characters before truncating. In hex, "1g2z3" becomes "123", and "a" is
        // kept because the check uppercases it first.
        var cleanId = if (isDecimal.value) {
            id.filter { it.isDigit() }.take(digits)
        } else {
            id.filter { it.isDigit() || it.uppercaseChar() in 'A'..'F' }.take(digits)
        }

        // The cursor is placed after the last character so the box shows the end of the ID.
        id = cleanId
        idField.value = TextFieldValue(
            cleanId,
            TextRange(cleanId.length)
        )
        // A decimal entry is converted back to uppercase hex for storage, e.g. "255" becomes "FF".
        // Text that does not parse as Int is stored as "".
        if (isDecimal.value) {
            cleanId = cleanId.toIntOrNull()?.toString(16)?.uppercase() ?: ""
        }
        messageBox.value.id = cleanId

    }

    // A DLC from 0 to 8 is copied into dlcText. Int text is never empty, so in practice only the
    // range check decides. A value such as 9 leaves dlcText at its previous value and
    // messageBox.dlc unchanged.
    LaunchedEffect(messageBox.value.dlc) {
        val text = messageBox.value.dlc.toString().trim()
        val number = text.toIntOrNull()

        if (text.isEmpty() || (number != null && number in 0..8)) {
            dlcText.value = messageBox.value.dlc.toString()
            messageBox.value.dlc = number ?: 0
        }
        // The DLC box is refreshed even when the value was rejected, so it keeps showing the last
        // accepted DLC.
        dlcField.value = TextFieldValue(
            dlcText.value,
            TextRange(dlcText.value.length)
        )

    }

    // Refreshes the byte boxes and moves focus to the next byte to fill. Empty data focuses byte
    // 0. Otherwise the index is the raw length (spaces included) divided by 2, used only while it
    // is below the DLC. For example, "12AB3" has length 5, which gives index 2 when the DLC is at
    // least 3.
    LaunchedEffect(messageBox.value.data) {
        dataValue.value = messageBox.value.data.replace(" ", "").trim()
        dataField.value = TextFieldValue(
            text = messageBox.value.data,
            selection = TextRange(messageBox.value.data.length)
        )
        if (messageBox.value.data.isEmpty() && focusRequesters.isNotEmpty()) {
            focusRequesters.first().requestFocus()
        } else if (messageBox.value.data.length > 2 && messageBox.value.data.length / 2 < dlcText.value.toInt()) {
            focusRequesters[messageBox.value.data.length / 2].requestFocus()
        }

        // Hidden after focus moves, since requesting focus on a text field can bring up the
        // keyboard.
        controller?.hide()
    }

    Card(
        modifier = Modifier.padding(10.dp),
        shape = RoundedCornerShape(0.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),

        colors = CardDefaults.cardColors().copy(
            containerColor = MaterialTheme.colorScheme.surface
        ),
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.weight(0.7f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("ID:", style = MaterialTheme.typography.titleMedium)
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "0x", style = TextStyle(
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 20.sp,
                                    fontFamily = FontFamily.Monospace,
                                )
                            )
                            // onValueChange is empty, so typed input is discarded and the box only
                            // ever shows idField.
                            BasicTextField(
                                value = idField.value,
                                onValueChange = { },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .focusable()
                                    .focusRequester(focusRequester)
                                    .height(40.dp)

                                    .border(
                                        BorderStroke(
                                            if (currentField.value == Field.ID) 2.dp else 1.dp,
                                            MaterialTheme.colorScheme.onSurface
                                        )
                                    )
                                    .padding(10.dp),
                                singleLine = true,
                                maxLines = 1,
                                textStyle = TextStyle(
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 16.sp
                                ),
                                cursorBrush = SolidColor(MaterialTheme.colorScheme.onSurface)
                            )
                        }
                        // Transparent overlay that takes the taps instead of the text field
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .background(color = Color.Transparent)
                                .clickable(enabled = true, onClick = {
                                    focusRequester.requestFocus()
                                    controller?.hide()
                                    currentField.value = Field.ID
                                })
                        )
                    }

                }
                // Shares the row with the ID column at 0.3 against 0.7 of the width.
                Column(
                    modifier = Modifier.weight(0.3f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("DLC", style = MaterialTheme.typography.titleMedium)
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {

                        // Read-only display of dlcField. Selection happens only through the
                        // overlay that follows it.
                        BasicTextField(
                            value = dlcField.value,
                            onValueChange = { },
                            readOnly = true,
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusable()
                                .focusRequester(dlcFocus)
                                .height(40.dp)

                                .border(
                                    BorderStroke(
                                        if (currentField.value == Field.DLC) 2.dp else 1.dp,
                                        MaterialTheme.colorScheme.onSurface
                                    )
                                )
                                .padding(10.dp),
                            singleLine = false,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                            ),
                            maxLines = 1,
                            textStyle = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 16.sp
                            ),
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.onSurface)
                        )
                        // Same tap handling as the ID overlay, but it targets dlcFocus and marks
                        // DLC as the current field.
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .background(color = Color.Transparent)
                                .clickable(enabled = true, onClick = {
                                    dlcFocus.requestFocus()
                                    controller?.hide()
                                    currentField.value = Field.DLC
                                })
                        )
                    }

                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {


                // Heading above the byte boxes.
                if (!(dlcNumber <= 0 && dlcNumber.toString().length <= 0)) Text(
                    "Data:",
                    style = MaterialTheme.typography.titleMedium
                )


                Box(
                    modifier = Modifier
                ) {

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The prefix is drawn only when at least one byte box follows.
                        if (dlcNumber != 0) Text(
                            "0x",
                            modifier = Modifier.padding(end = 5.dp),
                            style = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 20.sp,
                                fontFamily = FontFamily.Monospace,
                            )
                        )

                        // One field per data byte, two hex characters each
                        repeat(dlcNumber) { index ->
                            val byteStart = index * 2
                            // A byte past the end of the data shows an empty box. With odd-length
                            // data the last box holds one character, e.g. "12AB3" gives "3" at
                            // index 2.
                            val data = if (byteStart >= dataValue.value.length) {
                                TextFieldValue(text = "", selection = TextRange(0))
                            } else {
                                val str = dataValue.value.substring(
                                    startIndex = byteStart,
                                    endIndex = minOf(byteStart + 2, dataValue.value.length)
                                ).trim()
                                TextFieldValue(text = str, selection = TextRange(str.length))
                            }
                            Box(
                                modifier = Modifier
                            ) {
                                // Read-only. Changes are only logged, so each box's text always
                                // comes from dataValue.
                                BasicTextField(
                                    value = data,
                                    onValueChange = {
                                        Log.d("TAG", "TransmitMessageBox: ${it.text}")
                                    },
                                    readOnly = true,
                                    modifier = Modifier
                                        .border(
                                            BorderStroke(
                                                if (currentField.value == Field.DATA) 2.dp else 1.dp,
                                                MaterialTheme.colorScheme.onSurface
                                            )
                                        ).width(28.dp)
                                        .focusRequester(focusRequesters[index])
                                        .padding(horizontal = 2.dp, vertical = 8.dp),
                                    singleLine = true,
                                    textStyle = TextStyle(
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontSize = 16.sp,
                                        textAlign = TextAlign.Center
                                    ),
                                    cursorBrush = SolidColor(MaterialTheme.colorScheme.onSurface)
                                )
                            }
                            // Gap between neighbouring byte boxes.
                            Spacer(modifier = Modifier.width(3.dp))
                        }
                    }
                    // A tap anywhere on the byte row focuses the first byte box and selects DATA.
                    // Focus then moves forward through the data effect as bytes arrive.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .background(color = Color.Transparent)
                            .clickable(enabled = true, onClick = {
                                focusRequesters.first().requestFocus()
                                currentField.value = Field.DATA
                            })
                    )
                }

            }

            // Labels and checkboxes sit in two side-by-side columns. The 15dp top padding on the
            // checkbox column, against 10dp on the labels, lines each checkbox up with its label.
            Row(
                modifier = Modifier.padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {

                Column(
                    modifier = Modifier.padding(top = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {

                    Text(
                        "Extended:",
                        modifier = Modifier.padding(start = 10.dp),
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // Drawn in the disabled text colour to match the disabled checkbox beside it.
                    Text(
                        "Remote request:",
                        modifier = Modifier.padding(start = 10.dp),
                        color = OutlinedTextFieldDefaults.colors().disabledTextColor,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                Column(
                    modifier = Modifier
                        .padding(top = 15.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Toggling stores the flag, then truncates the local id to the new limit of 8
                    // or 4 characters. The truncated id is written to messageBox only if it is
                    // valid hex of 1 to maxLength characters. Otherwise idError receives the
                    // message. For example, unchecking with "ABCDE" stores "ABCD".
                    Checkbox(
                        checked = isExtended.value,
                        onCheckedChange = { it ->
                            isExtended.value = it
                            messageBox.value.extended = it
                            val maxLength = if (it) 8 else 4

                            id = id.take(maxLength)


                            val isValidIdError = if (id.isValidHex()) {
                                // An empty id fails here and produces the error text.
                                if (id.length in 1..maxLength) {
                                    messageBox.value.id = id
                                    ""
                                } else
                                    "ID is not valid HEX or out of range."

                            } else "ID is not valid HEX or out of range."

                            idError.value = isValidIdError

                        },
                        modifier = Modifier
                            .height(20.dp)
                    )
                    // Always unchecked and disabled, and its handler does nothing.
                    Checkbox(
                        checked = false,
                        onCheckedChange = { it ->

                        },
                        modifier = Modifier
                            .height(20.dp),
                        enabled = false
                    )
                }
            }

        }
    }
}

/**
 * Design-time preview that renders MessageBoxDialog with a sample transmit message: mb "1", DLC 5,
 * and two empty lambdas.
 */
@Composable
@Preview
private fun MessageBoxDialogPreview() {

    MessageBoxDialog(
        MessageBox(
            mb = "1",
            mode = MessageBoxType.TRANSMIT,
            dlc = 5,
        ),
        {},
        {})

}

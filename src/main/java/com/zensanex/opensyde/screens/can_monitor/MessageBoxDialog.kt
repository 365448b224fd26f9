/*
 * Edits one message box in a full-screen dialog: the caller's box is copied into saveable state,
 * the user picks a mode and edits values through an on-screen hex keyboard, and Apply hands the
 * edited copy to onAction while Cancel only calls onDismiss. A shared currField state names the
 * field being edited; it is passed to the transmit and receive sub-screens, set by the cycle-time
 * field, and decides both whether the keyboard shows and where handleInput routes each key.
 * handleInput builds a new copy of the box for every key through handleKeyType, enforcing ID
 * length, DLC range and decimal-only cycle times. The cycle-time field is read-only and only
 * mirrors the box's cycleTime through a LaunchedEffect.
 */
package com.zensanex.opensyde.screens.can_monitor

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zensanex.opensyde.data.Field
import com.zensanex.opensyde.data.MessageBox
import com.zensanex.opensyde.data.MessageBoxType

/**
 * Keeps every edit in localMessageBox, a separate copy of messageBox, so the caller's object stays
 * untouched until Apply. In Off mode, Apply clears the caller's object instead.
 */
@Composable
fun MessageBoxDialog(
    messageBox: MessageBox,
    onAction: (MessageBox) -> Unit = {},
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val scroll = rememberScrollState()
    val modeSelected = rememberSaveable { mutableStateOf(false) }
    val currField = remember { mutableStateOf(Field.INACTIVE) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Edits made through handleInput replace this value with new copies, while the mode menu
    // writes into the held copy directly.
    val localMessageBox = rememberSaveable { mutableStateOf(messageBox.copy()) }
    val cycleTime = rememberSaveable {
        // A cycle time made only of zeros is shown as empty
        if (messageBox.cycleTime.startsWith("0")) {
            // Any non-zero character keeps the text as given, so "0050" stays "0050"; only a
            // string such as "000" falls through to the stripping below and becomes "".
            for (char in messageBox.cycleTime) {
                if (char != '0') return@rememberSaveable mutableStateOf(messageBox.cycleTime)
            }
            mutableStateOf(messageBox.cycleTime.replace("0", "").trim())
        } else {
            mutableStateOf(messageBox.cycleTime)
        }
    }
    // Keyed on the active field, so each switch between fields, including to INACTIVE, hides the
    // system keyboard and leaves input to CanHexKeyboard.
    LaunchedEffect(currField.value) { keyboardController?.hide() }
    val context = LocalContext.current

    val textFieldValueState =
        remember { mutableStateOf(TextFieldValue(cycleTime.value)) }

    // Runs on first composition and again whenever a key changes the box's cycleTime, rebuilding
    // the shown value with the caret after the last character, e.g. "100" puts it at index 3.
    LaunchedEffect(localMessageBox.value.cycleTime) {
        cycleTime.value = localMessageBox.value.cycleTime
        Log.d("TAG", "MessageBoxDialog: ${cycleTime.value}")
        textFieldValueState.value = TextFieldValue(
            text = cycleTime.value,
            selection = TextRange(cycleTime.value.length),
        )
    }
    // With the platform default width off, the Column's fillMaxSize can cover the whole window
    // instead of a narrow dialog.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        Column(
            modifier = modifier
                .background(MaterialTheme.colorScheme.surface)
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(10.dp)
        ) {
            // The title reads mb from the caller's messageBox, not from the local copy.
            Text(
                text = "Message Box ${messageBox.mb}",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
            Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Mode:",
                    Modifier.padding(end = 15.dp),
                    style = MaterialTheme.typography.titleLarge
                )
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Tapping anywhere in the bordered row opens the menu; the menu's own dismiss
                    // and each item's click close it again.
                    Row(
                        modifier = Modifier
                            .width(150.dp)
                            .clickable { modeSelected.value = true }
                            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface))
                            .padding(5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = localMessageBox.value.mode.value,
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 10.dp),
                            fontSize = 16.sp
                        )
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowDown,
                            contentDescription = "DropDown",
                            modifier = Modifier.padding(end = 10.dp)
                        )
                    }
                    DropdownMenu(
                        expanded = modeSelected.value,
                        onDismissRequest = { modeSelected.value = false },
                        modifier = Modifier.fillMaxWidth(0.6F)
                    ) {
                        // Choosing one of the three modes writes it into the local copy, which
                        // selects below which sub-screen and which extra rows appear.
                        listOf(
                            MessageBoxType.TRANSMIT,
                            MessageBoxType.RECEIVE,
                            MessageBoxType.OFF
                        ).forEach { type ->
                            DropdownMenuItem(
                                text = { Text(type.value, modifier = Modifier.padding(10.dp)) },
                                onClick = {
                                    localMessageBox.value.mode = type
                                    modeSelected.value = false
                                })
                        }
                    }
                }
            }
            // In Off mode this Box shows nothing. In the other modes, the "Message" caption is
            // drawn on top of the sub-screen.
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                if (localMessageBox.value.mode == MessageBoxType.TRANSMIT) {
                    TransmitMessageBox(localMessageBox, currField)
                } else if (localMessageBox.value.mode == MessageBoxType.RECEIVE) {
                    ReceiveMessageBox(localMessageBox, currField)
                }
                if (localMessageBox.value.mode != MessageBoxType.OFF) {
                    // The surface background and the upward 5 dp offset make the caption sit over
                    // the sub-screen's top edge and mask what lies behind it.
                    Text(
                        modifier = Modifier
                            .padding(start = 20.dp)
                            .background(MaterialTheme.colorScheme.surface)
                            .padding(horizontal = 5.dp)
                            .offset(y = (-5).dp)
                            .align(Alignment.TopStart),
                        text = "Message",
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
            // Cycle time is shown and edited only for transmit boxes.
            if (localMessageBox.value.mode == MessageBoxType.TRANSMIT) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        modifier = Modifier.padding(end = 15.dp),
                        text = "Cycle Time(mS):",
                        style = MaterialTheme.typography.titleLarge
                    )
                    Box(contentAlignment = Alignment.TopStart) {
                        // readOnly plus an empty onValueChange mean typing can't change the text;
                        // it changes only when handleInput updates cycleTime and the
                        // LaunchedEffect above rebuilds textFieldValueState.
                        BasicTextField(
                            value = textFieldValueState.value,
                            onValueChange = {},
                            modifier = Modifier
                                .height(40.dp)
                                .width(150.dp)
                                .focusRequester(focusRequester)
                                .border(
                                    border = BorderStroke(
                                        width = if (currField.value == Field.CYCLE_TIME) 2.dp else 1.dp,
                                        color = MaterialTheme.colorScheme.onSurface
                                    )
                                )
                                .padding(10.dp),
                            readOnly = true,
                            textStyle = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = MaterialTheme.typography.bodyLarge.fontSize,
                                fontStyle = MaterialTheme.typography.bodyLarge.fontStyle
                            ),
                            singleLine = true,
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.onSurface),
                        )
                        // Transparent overlay so a tap selects the field without opening the system keyboard
                        Box(
                            Modifier
                                .matchParentSize()
                                .background(Color.Transparent)
                                .clickable {
                                    // Focus gives the field its cursor and the hide call removes
                                    // any keyboard that focus raises; setting CYCLE_TIME routes
                                    // keys here, thickens the border to 2 dp and shows
                                    // CanHexKeyboard.
                                    focusRequester.requestFocus()
                                    keyboardController?.hide()
                                    currField.value = Field.CYCLE_TIME
                                }
                        )
                    }
                }
            }

            val border2dp = BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp)
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Outside Off mode the edited copy goes to onAction unchanged. Closing the dialog
                // is left to the caller.
                TextButton(
                    onClick = {
                        if (localMessageBox.value.mode == MessageBoxType.OFF) {
                            // In Off mode the caller's own object is cleared in place, and
                            // onAction receives a copy of the cleared box.
                            messageBox.apply {
                                dlc = 0
                                data = ""
                                id = ""
                                this.cycleTime = ""
                                extended = false
                                mode = MessageBoxType.OFF
                            }
                            // Replacing the state with a copy of the cleared object makes onAction
                            // below receive the cleared values.
                            localMessageBox.value = messageBox.copy()
                        }
                        onAction(localMessageBox.value)
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    border = border2dp
                ) {
                    Text("Apply")
                }

                // Only onDismiss is called, so edits held in localMessageBox never reach the
                // caller.
                TextButton(
                    onClick = { onDismiss() },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
                ) {
                    Text("Cancel")
                }
            }
            Spacer(modifier = Modifier.weight(1f))
            // The keyboard shows while any field is active and hides once currField returns to
            // INACTIVE.
            AnimatedVisibility(visible = currField.value != Field.INACTIVE) {
                // Delete and Backspace send an empty input and no context, so they bypass the
                // digit checks and can never show a toast. Done resets currField before calling
                // handleInput, so that call reaches the INACTIVE branch and changes nothing.
                CanHexKeyboard(
                    onDelete = { handleInput(null, localMessageBox, currField.value, "", KeyType.Delete) },
                    onBackspace = { handleInput(null, localMessageBox, currField.value, "", KeyType.Backspace) },
                    onDone = {
                        currField.value = Field.INACTIVE
                        handleInput(null, localMessageBox, currField.value, "", KeyType.Done)
                    },
                    onKeyPress = {
                        Log.d("TAG", "MessageBoxDialog: ${localMessageBox.value}")
                        handleInput(context, localMessageBox, currField.value, it, KeyType.KeyPress)
                    }
                )
            }
        }
    }
}

/**
 * Applies one key to a field's text: "12" with key "A" gives "12A", Backspace gives "1", Delete
 * gives "" and Done returns "12" as it was.
 */
private fun handleKeyType(value: String, input: String, keyType: KeyType): String = when (keyType) {
    KeyType.KeyPress -> value + input
    KeyType.Backspace -> value.dropLast(1)
    KeyType.Delete -> ""
    KeyType.Done -> value
}

/**
 * Each branch writes a fresh copy of the box into the state rather than editing fields in place.
 * Rejected keys return early and leave the box unchanged. A toast appears only when context is
 * non-null.
 */
fun handleInput(
    context: Context? = null,
    localMessageBox: MutableState<MessageBox>,
    field: Field,
    input: String,
    keyType: KeyType
) {
    when (field) {
        // The ID is cut to its first 4 characters, or 8 when extended, so keys past the limit are
        // dropped: "1234" plus "5" gives "12345" and then "1234".
        Field.ID -> {
            localMessageBox.value = localMessageBox.value.copy(
                id = handleKeyType(localMessageBox.value.id, input, keyType)
                    .take(if (!localMessageBox.value.extended) 4 else 8)
            )
        }

        Field.DLC -> {
            val validValues = listOf(0, 1, 2, 3, 4, 5, 6, 7, 8)

            // Keys are read as hex, so "A" is 10 and "9" is 9, and both are rejected; an empty
            // input from Delete or Backspace counts as "0" and passes.
            if ((input.ifEmpty { "0" }).toInt(16) !in validValues) {
                context?.let {
                    Toast.makeText(it, "Only decimal number (1-8) is allowed", Toast.LENGTH_SHORT)
                        .show()
                }
                return
            }

            // The digit is appended to the decimal text of the current DLC and the DLC keeps one
            // digit. With dlc 0, pressing 5 gives "05", which is 5; pressing 3 on 5 leaves 5.
            // Backspace on 5 gives "", which is 0.
            localMessageBox.value = localMessageBox.value.copy(
                dlc = handleKeyType(
                    (localMessageBox.value.dlc.toString().ifEmpty { "0" }),
                    input,
                    keyType
                ).trimStart('0').take(1).ifEmpty { "0" }.toInt()
            )
        }

        // Any key is appended to data as typed. This branch has no check and no length cap.
        Field.DATA -> {
            localMessageBox.value = localMessageBox.value.copy(
                data = handleKeyType(localMessageBox.value.data, input, keyType)
            )
        }

        Field.CYCLE_TIME -> {
            // Empty input from Backspace, Delete or Done skips the digit check, so those keys
            // always reach handleKeyType.
            if (input.isNotEmpty()) {
                val validValues = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 0)
                // Only keys 0–9 pass; A–F show the toast.
                if (input.hexToInt() !in validValues) {
                    Log.d("TAG", "MessageBoxDialog: ${input.hexToInt()}")
                    context?.let {
                        Toast.makeText(it, "Only decimal number is allowed", Toast.LENGTH_SHORT)
                            .show()
                    }
                    return
                }
            }

            // A valid digit is appended to the current text, e.g. "10" plus "0" gives "100".
            localMessageBox.value = localMessageBox.value.copy(
                cycleTime = handleKeyType(localMessageBox.value.cycleTime, input, keyType)
            )
        }

        // Keys that arrive while no field is active, such as the one sent after Done, are ignored.
        Field.INACTIVE -> {}
    }
}

@Preview
@Composable
private fun MessageBoxDialogPreview() {
    // Previews the dialog in transmit mode with no-op callbacks, so Apply and Cancel do nothing
    // there.
    MessageBoxDialog(
        messageBox = MessageBox("1", MessageBoxType.TRANSMIT),
        onAction = {},
        onDismiss = {}
    )
}

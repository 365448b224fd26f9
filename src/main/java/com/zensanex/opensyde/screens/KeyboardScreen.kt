/*
 * Lets the user enter up to eight hex characters through an on-screen keypad instead of the system
 * keyboard. ShowHexKeyboardExample holds the dialog-visible flag and the entered string, and
 * passes both as MutableState to HexKeyboardDialog. The dialog writes into them directly, so the
 * caller sees changes on recomposition. HexKeyboardDialog shows a read-only field and, after a tap
 * on the field area, composes CustomHexKeyboard, which reports each key press as its label string
 * through onKeyClick.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller owns both states and nothing is returned: the dialog sets showDialog to false on OK
 * or dismiss and edits text in place. It draws nothing while showDialog is false.
 */
@Composable
fun HexKeyboardDialog(
    showDialog: MutableState<Boolean>,
    text: MutableState<String>
) {
    val focusRequester = remember { FocusRequester() }
    // The keypad starts hidden and appears only after a tap on the column around the field; both
    // ways of closing the dialog reset it to false.
    val showKeyboard = remember { mutableStateOf(false) }

    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = {
                showDialog.value = false
                showKeyboard.value = false
            },
            confirmButton = {
                Button(onClick = {
                    showDialog.value = false
                    showKeyboard.value = false
                }) {
                    Text("OK")
                }
            },
            title = { Text("Enter Hex Value") },
            text = {
                Column(
                    modifier = Modifier
                        .clickable { showKeyboard.value = true } // Open keyboard on click
                ) {
                    // With readOnly set and onValueChange ignoring input, text.value changes only
                    // through the keypad callback below.
                    BasicTextField(
                        value = text.value,
                        onValueChange = {}, // Input only comes from the custom keyboard
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester)
                            .border(1.dp, Color.Gray, RoundedCornerShape(5.dp))
                            .padding(8.dp),
                        readOnly = true, // Not editable directly
                        textStyle = TextStyle(color = Color.Black, fontSize = 18.sp),
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType = KeyboardType.Text
                        ),
                        keyboardActions = KeyboardActions()
                    )
                    // Custom Keyboard Logic
                    if (showKeyboard.value) {
                        // Composed inside the AlertDialog, below the field, so the keypad is in
                        // the dialog's window and its keys take taps.
                        CustomHexKeyboard(
                            onKeyClick = { key ->
                                if (key == "DEL") {
                                    // dropLast(1) on an empty string returns an empty string, so
                                    // DEL with nothing entered changes nothing.
                                    text.value = text.value.dropLast(1)
                                } else if (key == "OK") {
                                    // The keypad's OK only hides the keypad; the dialog and the
                                    // text stay until the dialog's own OK button or a dismiss.
                                    showKeyboard.value = false
                                } else if (text.value.length < 8) {
                                    // Keys are appended only while the length is below 8, so at
                                    // "1234ABCD" further keys are dropped but DEL still works.
                                    text.value += key
                                }
                            }
                        )
                    }
                }
            }
        )
    }
}

@Composable
fun CustomHexKeyboard(
    onKeyClick: (String) -> Unit
) {
    // Four rows of four and a last row of two hold the 16 hex digits plus DEL and OK. Labels reach
    // onKeyClick unchanged, so "DEL" and "OK" are also the command strings HexKeyboardDialog
    // matches.
    val rows = listOf(
        listOf("1", "2", "3", "A"),
        listOf("4", "5", "6", "B"),
        listOf("7", "8", "9", "C"),
        listOf("DEL", "0", "OK", "D"),
        listOf("E", "F")
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        for (row in rows) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                for (key in row) {
                    // Each key is a fixed 60 dp square with 4 dp padding inside it, so a four-key
                    // row needs about 240 dp of width.
                    Button(
                        onClick = { onKeyClick(key) },
                        modifier = Modifier
                            .size(60.dp)
                            .padding(4.dp)
                    ) {
                        Text(text = key)
                    }
                }
            }
        }
    }
}

@Composable
fun ShowHexKeyboardExample() {
    val showDialog = remember { mutableStateOf(false) }
    // The string is held here, not in the dialog, so it keeps its value after the dialog closes
    // and is shown below the button.
    val enteredHex = remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(
            onClick = { showDialog.value = true }
        ) {
            Text("Open Hex Keyboard")
        }

        Text("Entered Hex: ${enteredHex.value}") // Always show result

        // HexKeyboardDialog also checks showDialog, so this check only removes it from composition
        // while closed, which also discards its remembered keypad state.
        if (showDialog.value) {
            HexKeyboardDialog(showDialog, enteredHex)
        }
    }
}

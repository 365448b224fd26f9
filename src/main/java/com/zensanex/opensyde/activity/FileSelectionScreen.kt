/*
 * Shows a list of document files that arrive through a shared flow, under a top bar whose taps
 * call back. It also holds a separate demo field whose text only a button can change, with a red
 * cursor that blinks while the field has focus. FileAppScreen collects the flow into State and
 * passes it to FileSelectionScreen, which logs each new list and renders the names.
 * ReadOnlyTextFieldWithCursor owns its text, focus and cursor state. Its button first requests
 * focus, which starts the blink loop, and then appends a digit.
 */
package com.zensanex.opensyde.activity

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.documentfile.provider.DocumentFile
import com.zensanex.opensyde.R
import com.zensanex.opensyde.theme.BLETheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.random.Random

private const val TAG = "FileSelectionActivity"

/**
 * The caller must emit into remoteFiles. Each emission replaces the whole list on screen, and
 * earlier lists are not merged in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FileAppScreen(
    remoteFiles: MutableSharedFlow<List<DocumentFile>>,
    onBackClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // A shared flow has no current value, so the list starts empty and stays empty until the first
    // emission.
    val files = remoteFiles.collectAsState(initial = listOf())
    // BLETheme wraps the scaffold, so this screen applies its own theme around everything it
    // draws.
    BLETheme {
        // The top bar's modifier makes the whole bar clickable, and a click there calls
        // onBackClick.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(text = "File Selection")
                    },
                    modifier = Modifier
                        .clickable { onBackClick() },
                    navigationIcon = {
                        Row() {
                            // The icon has its own clickable inside the clickable bar. In Compose
                            // the innermost clickable takes the tap, so one tap on the icon calls
                            // onBackClick once.
                            Icon(
                                painter = painterResource(R.drawable.default_left_arrow),
                                contentDescription = "Back",
                                modifier = Modifier
                                    .clickable { onBackClick() }
                            )
                        }
                    }
                )
            }
        ) {
            // The scaffold's content padding is applied so the list starts below the top bar.
            FileSelectionScreen(
                files = files,
                modifier = Modifier.padding(it)
            )
        }
    }
}

/**
 * Takes State rather than a plain list, so it reads files.value during composition and recomposes
 * whenever the collected flow emits.
 */
@Composable
fun FileSelectionScreen(
    files: State<List<DocumentFile>>,
    modifier: Modifier = Modifier
) {
    // Keyed on the list itself, so the log runs again only when an unequal list arrives.
    LaunchedEffect(files.value) {
        Log.d(TAG, "FileSelectionScreen: " + files.value)
    }
    LazyColumn(modifier = modifier) {
        // DocumentFile.name can be null, so a fallback label is shown.
        items(files.value) { file ->
            Text(
                text = file.name ?: "Unknown File",
                modifier = Modifier.padding(8.dp)
            )
        }
    }
}

/**
 * All state lives inside this composable and nothing is passed in or out, so the text exists only
 * while it stays composed.
 */
@Composable
fun ReadOnlyTextFieldWithCursor() {
    var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    // Used only as the key of the keyboard effect below, so every change to the focus state reruns
    // that effect.
    var focusState: FocusState? by remember { mutableStateOf(null) }
    val focusRequest = remember { FocusRequester() }
    var isFocused by remember { mutableStateOf(false) }
    // Starts true, but the first run of the blink effect happens without focus, skips the loop and
    // sets it to false. No cursor is drawn until the field gains focus.
    var isCursorVisible by remember { mutableStateOf(true) }
    // The blink loop reads focus through this holder, so a loop that is already running sees the
    // latest value and can stop.
    val isFocusedState = rememberUpdatedState(isFocused)

    val keyboardController = LocalSoftwareKeyboardController.current
    // Restarts whenever focus changes. While focused it flips the cursor every 500 ms. When focus
    // is lost the loop is skipped and the cursor ends hidden.
    LaunchedEffect(isFocused) {
        // When focus arrives the cursor is hidden, so the first pass shows it. The cursor is
        // visible at 0 ms, hidden at 500 ms and visible again at 1000 ms.
        while (isFocusedState.value) {
            isCursorVisible = !isCursorVisible // Toggles the cursor visibility every 500ms
            delay(500)
        }
        // Reached when the loop ends normally, either because focus was never gained or because it
        // was lost between ticks. A run cancelled during delay by a newer focus change never gets
        // here.
        isCursorVisible = false
    }

    // Hides the soft keyboard and collapses the selection to the end of the current text.
    LaunchedEffect(focusState) {
        keyboardController?.hide()
        // copy keeps the text and other fields and changes only the selection, so any selection
        // the user made inside the field collapses on each focus change.
        textFieldValue = textFieldValue.copy(
            text = textFieldValue.text,
            selection = TextRange(textFieldValue.text.length)
        )
    }
    val interactionSource = remember { MutableInteractionSource() }
    Scaffold {
        Column(
            modifier = Modifier
                .padding(it)
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            SelectionContainer {
                // onValueChange ignores every edit, so the text only changes through the button.
                // SelectionContainer still lets the user select and copy it.
                BasicTextField(
                    value = textFieldValue,
                    onValueChange = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .border(1.dp, Color.Gray)
                        .padding(8.dp)
                        .focusRequester(focusRequest)
                        .onFocusChanged {
                            // The two focus values are updated together. isFocused drives the
                            // blink effect and focusState drives the keyboard effect.
                            focusState = it
                            isFocused = it.isFocused
                        },
                    textStyle = TextStyle(color = Color.Black),
                    visualTransformation = VisualTransformation.None,
                    interactionSource = interactionSource,
                    cursorBrush = SolidColor(if (isCursorVisible) Color.Red else Color.Transparent),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The decoration box adds no hint or label. The field's border,
                            // background and padding come from its modifier.
                            innerTextField()
                        }
                    }
                )
            }
            // Focus is requested first so the blink loop starts. nextInt(0, 5) excludes 5, so one
            // digit from 0 to 4 is appended and the caret moves after it: "12" plus 3 gives "123"
            // with the selection at 3.
            Button(
                onClick = {
                    focusRequest.requestFocus()
                    val newText = textFieldValue.text + Random.nextInt(0, 5)
                    textFieldValue = textFieldValue.copy(
                        text = newText,
                        selection = TextRange(newText.length)
                    )
                },
            ) {
                Text("Simulate Remote Data")
            }
        }

    }
}

@Preview(showBackground = true)
@Composable
private fun FileSelectionScreenPreview() {
    // This flow never emits in the preview, so the list renders empty.
    FileAppScreen(
        remoteFiles = MutableSharedFlow(),
    )
}

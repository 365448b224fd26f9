/*
 * Shows the J1939 transport protocol monitor, bound to JpViewModel's state flows, and forwards
 * taps to view model calls. A launched effect starts characteristic processing and then collects
 * message chunks into a map keyed by chunk number. The screen sorts and joins that map to show the
 * payload as spaced hex byte pairs. The address fields choose which address the hex keyboard edits
 * through writingStatus, 2 for source and 1 for destination. The keyboard is drawn below the
 * scrolling column while isKeyboardOpen is true.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.zensanex.opensyde.R
import com.zensanex.opensyde.activity.BottomNavItem
import com.zensanex.opensyde.viewmodel.AddressFilter
import com.zensanex.opensyde.viewmodel.JpViewModel
import com.zensanex.opensyde.viewmodel.OperationMode

/**
 * The J1939 transport protocol monitor: its operation mode, the RX filter (priority, source and
 * destination address, entered with the hex keyboard that the view model opens), the control
 * status and the last received message.
 */
@Composable
fun J1939MonitorScreen(navController: NavController, isKeyboardOpen: Boolean) {
    val viewModel: JpViewModel = hiltViewModel()
    val selectedMode by viewModel.selectedMode.collectAsState()
    val priority by viewModel.priority.collectAsState()
    val srcAddress by viewModel.srcAddress.collectAsState()
    val destAddress by viewModel.destAddress.collectAsState()
    val writingStatus by viewModel.writingStatus.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isAutoUpdateChecked by viewModel.isAutoUpdateChecked.collectAsState()
    val controlStatus by viewModel.controlStatus.collectAsState()
    // Whether the priority dropdown is open; it is held only in remember, so it starts closed
    // whenever the screen is recreated.
    var priorityMenu by remember { mutableStateOf(false) }
    // The view model hands the message on chunk by chunk, each under its number; an empty one
    // clears it.
    val fragments = remember { mutableStateMapOf<Int, String>() }

    // Keyed on the view model, so it runs once per view model instance. processCharacteristics is
    // called first; collect then runs until the effect is cancelled when the screen leaves
    // composition.
    LaunchedEffect(viewModel) {
        viewModel.processCharacteristics()
        // A null or empty chunk clears the map, which starts a new message. Any other chunk
        // replaces an earlier one under the same number, so a repeated number overwrites rather
        // than appends.
        viewModel.message.collect { message ->
            if (message == null || message.data.isEmpty()) fragments.clear()
            else fragments[message.fragmentCount] = message.data
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(BottomNavItem.J1939PMonitor.title, style = MaterialTheme.typography.titleLarge) },
                modifier = Modifier.clickable { navController.navigateUp() },
                navigationIcon = { Icon(getBackArrowIcon(), contentDescription = "Back") }
            )
        }
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.mode), style = MaterialTheme.typography.titleMedium)
                    // selected compares two tests: whether the stored mode is RECEIVE, and whether
                    // this entry is RECEIVE. With the stored mode equal to RECEIVE.data, only
                    // RECEIVE shows selected; with any other stored mode, every non-RECEIVE entry
                    // does. Picking RECEIVE stores its data, and picking any other entry calls
                    // stopReceiving instead of storing that entry.
                    OperationMode.entries.forEach { mode ->
                        val selected = (selectedMode == OperationMode.RECEIVE.data) == (mode == OperationMode.RECEIVE)
                        Row(
                            modifier = Modifier.selectable(selected = selected, onClick = {
                                if (mode == OperationMode.RECEIVE) viewModel.updateSelectedMode(mode.data)
                                else viewModel.stopReceiving()
                            }),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(selected = selected, onClick = null)
                            Text(mode.value)
                        }
                    }
                }
                Box {
                    // The label opens the menu only while the priority is enabled. The menu offers
                    // 0 to 7, the range of the three-bit J1939 priority field.
                    Text(
                        "Priority: ${priority.value}",
                        modifier = Modifier.clickable(enabled = priority.isEnabled) { priorityMenu = true }
                    )
                    DropdownMenu(expanded = priorityMenu, onDismissRequest = { priorityMenu = false }) {
                        (0..7).forEach {
                            DropdownMenuItem(text = { Text("$it") }, onClick = {
                                priorityMenu = false
                                viewModel.updatePriority(it)
                            })
                        }
                    }
                }
                // The field is outlined at 2dp while writingStatus names it; a tap sets
                // writingStatus to that field's number.
                AddressField(stringResource(R.string.source_address), srcAddress, writingStatus == 2) {
                    viewModel.updateWritingStatus(2)
                }
                AddressField(stringResource(R.string.destination_address), destAddress, writingStatus == 1) {
                    viewModel.updateWritingStatus(1)
                }
                // The error line appears only while rxFilterMatchingError is set; enabled, mode
                // and count are always shown.
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(10.dp)) {
                        Text("Control Status", style = MaterialTheme.typography.titleMedium)
                        Text("Enabled: ${if (controlStatus.enabled) "Yes" else "No"}, Mode: ${controlStatus.mode}, Count: ${controlStatus.count}")
                        if (controlStatus.rxFilterMatchingError) Text("RX filter matching error")
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.message), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    // The checkbox ignores the new checked value and calls autoRead, so its tick
                    // follows isAutoUpdateChecked from the view model.
                    Checkbox(checked = isAutoUpdateChecked, onCheckedChange = { viewModel.autoRead() })
                    Text("Auto update")
                    Button(onClick = { viewModel.refreshMessage() }, modifier = Modifier.padding(start = 10.dp)) {
                        Text("Refresh")
                    }
                }
                // While loading, the spinner replaces the payload; when not loading and the map is
                // empty, neither is shown.
                if (isLoading) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                        Text(stringResource(R.string.waiting_for_the_message))
                    }
                } else if (fragments.isNotEmpty()) {
                    Text("Message Number: ${viewModel.msgNumber}")
                    Text("Size: ${viewModel.totalSize} bytes")
                    // Chunks are sorted by number before joining, so their arrival order doesn't
                    // matter. For example, {1: "0a1b", 0: "ff"} joins to ff0a1b, becomes FF0A1B
                    // and splits into FF 0A 1B; an odd total length leaves one trailing character.
                    Text(
                        fragments.toSortedMap().values.joinToString("").uppercase().chunked(2).joinToString(" "),
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
            // It sits after the weighted column inside the outer column, so the keyboard takes its
            // own height and the scroll area shrinks to fit above it.
            if (isKeyboardOpen) {
                HexDecimalKeyboard(viewModel = viewModel)
            }
        }
    }
}

/** An address of the RX filter; a tap selects it for the hex keyboard while it can be changed. */
@Composable
private fun AddressField(label: String, address: AddressFilter, selected: Boolean, onClick: () -> Unit) {
    // The value box gets half the label's weight, and its border width shows selection: 2dp when
    // selected, 1dp otherwise. With address.isEnabled false, the value stays visible but taps are
    // ignored.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(label, modifier = Modifier.weight(1f))
        Text("0x", style = MaterialTheme.typography.titleMedium)
        Text(
            address.value,
            modifier = Modifier
                .weight(0.5f)
                .border(BorderStroke(if (selected) 2.dp else 1.dp, MaterialTheme.colorScheme.onSurface))
                .clickable(enabled = address.isEnabled, onClick = onClick)
                .padding(10.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/*
 * Lists the CAN adapter's message boxes from the view model's flow as tappable cards, and opens an
 * editor dialog for the tapped box. The dialog's action writes the box through the view model and
 * closes the dialog in the write's completion callback. A lifecycle observer calls reset on every
 * resume. When the screen leaves composition, the observer removes itself and the view model's
 * collectors are cancelled. noticeSeen lives only in remember, so the bus-speed notice comes back
 * after the screen is recreated.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.zensanex.opensyde.R
import com.zensanex.opensyde.activity.BottomNavItem
import com.zensanex.opensyde.data.MessageBox
import com.zensanex.opensyde.data.MessageBoxType
import com.zensanex.opensyde.screens.can_monitor.MessageBoxDialog
import com.zensanex.opensyde.viewmodel.CanViewModel

/**
 * The adapter's four message boxes; a tap opens the box in the editor. The monitor reads the
 * boxes again each time it comes to the front.
 */
@Composable
fun CanBusMonitorScreen(navController: NavController) {
    val viewModel: CanViewModel = hiltViewModel()
    val boxes by viewModel.getMessageBoxes().collectAsState()
    val busNetwork by viewModel.prefManager.getBusNetwork().collectAsState(initial = null)
    var noticeSeen by remember { mutableStateOf(false) }
    // The box being edited, where null means no dialog. It keeps the object captured at the tap,
    // so later list emissions don't change an open dialog.
    var editing by remember { mutableStateOf<MessageBox?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Lifecycle delivers ON_RESUME right after an observer is added to an owner that is already
    // resumed, so reset also runs when the screen first appears, not only on returning to it.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.reset()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Collection is stopped when the screen leaves composition, while the view model
            // itself can outlive it in its back stack entry.
            viewModel.cancelCollectors()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(BottomNavItem.CanBusMonitor.title, style = MaterialTheme.typography.titleLarge) },
                modifier = Modifier.clickable { navController.navigateUp() },
                navigationIcon = { Icon(getBackArrowIcon(), contentDescription = "Back") }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            boxes.forEach { box -> MessageBoxCard(box) { editing = box } }
            Button(onClick = { viewModel.resetCounters() }, modifier = Modifier.fillMaxWidth()) {
                Text("Reset Counters")
            }
        }
    }

    // The dialog stays open until the write's completion callback clears editing; dismissing
    // closes it without writing.
    editing?.let { box ->
        MessageBoxDialog(
            messageBox = box,
            onAction = { viewModel.writeToCharacteristic(it) { editing = null } },
            onDismiss = { editing = null }
        )
    }

    // Until the bus network is known, the boxes may not reach the right bus.
    if (busNetwork == "" && !noticeSeen) {
        // Only an emitted empty string shows the notice: the initial null before the first
        // emission hides it, and so does any stored network.
        AlertDialog(
            onDismissRequest = { noticeSeen = true },
            text = { Text(stringResource(R.string.to_ensure_proper_functionality_please_select_the_correct_can_bus_speed_before_the_message_box)) },
            confirmButton = { TextButton(onClick = { noticeSeen = true }, content = MonitorScreenLabels.okayLabel) }
        )
    }
}

/**
 * OFF boxes show only the title and mode. Other modes add the id, with an extended tag when set,
 * and the count. DLC, data and cycle time appear only for TRANSMIT boxes or for boxes that have
 * counted messages; for example, a RECEIVE box with count 0 shows only its id and count.
 */
@Composable
private fun MessageBoxCard(box: MessageBox, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(painterResource(box.icon), contentDescription = box.mode.value)
            Column {
                Text(stringResource(R.string.message_box, box.mb), style = MaterialTheme.typography.titleMedium)
                Text(box.mode.value)
                if (box.mode != MessageBoxType.OFF) {
                    // The id is printed as stored after a literal 0x prefix, with no number
                    // conversion.
                    Text("${stringResource(R.string.id)}: 0x${box.id}" + if (box.extended) " (${stringResource(R.string.extended)})" else "")
                    if (box.mode == MessageBoxType.TRANSMIT || box.count > 0) {
                        Text("${stringResource(R.string.dlc)}: ${box.dlc}")
                        Text("${stringResource(R.string.data)}: ${box.data}")
                        Text("${stringResource(R.string.cycle_time_ms)}: ${box.cycleTime}")
                    }
                    Text("Count: ${box.count}")
                }
            }
        }
    }
}

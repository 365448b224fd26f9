/*
 * Lets the user pick a Bluetooth LE device to connect to. DeviceSelectionScreen forwards adapter
 * state broadcasts and wraps FindDevices in BluetoothBox. FindDevices keeps a scanning flag and a
 * device list. While the flag is true it composes BluetoothScanEffect and a 4000 ms timer that
 * clears the flag. BluetoothScanEffect ties a platform LE scan to both the lifecycle owner and its
 * own time in composition, and feeds each result back to FindDevices, which drops duplicates by
 * address. The list shows devices strongest first, and a tap hands the device to connectToDevice.
 */
package com.zensanex.opensyde.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.zensanex.opensyde.receiver.BluetoothReceiver
import com.zensanex.opensyde.screens.BluetoothBox
import com.zensanex.opensyde.viewmodel.MainViewModel
import kotlinx.coroutines.delay

@Composable
fun DeviceSelectionScreen(
    onSystemEvent: () -> Unit,
    connectToDevice: (BLEDevice) -> Unit,
    modifier: Modifier = Modifier
) {
    BluetoothReceiver(
        BluetoothAdapter.ACTION_STATE_CHANGED,
        onReceive = { intent ->
            when (intent?.action) {
                // Any adapter state change, on or off, is passed up without checking the new
                // state.
                BluetoothAdapter.ACTION_STATE_CHANGED -> onSystemEvent()
            }
        }
    )

    // The value BluetoothBox passes to this lambda is discarded, so FindDevices is composed the
    // same way whatever it provides.
    BluetoothBox { _ ->
        Scaffold(modifier = Modifier.safeDrawingPadding(), content = {
            FindDevices(connectToDevice)
        })
    }
}

/**
 * Holds the scan state for one visit to the screen. Scanning starts true, so a scan begins on the
 * first composition. Both the flag and the list survive recomposition through remember, but they
 * are lost when this composable leaves composition.
 */
@Composable
fun FindDevices(
    connectToDevice: (BLEDevice) -> Unit,
    modifier: Modifier = Modifier
) {
    var scanning by remember { mutableStateOf(value = true) }
    val devices = remember { mutableStateListOf<BLEDevice>() }

    // hiltViewModel scopes the view model to the nearest ViewModelStoreOwner, so the same instance
    // supplies the scan filter and settings on every recomposition.
    val viewModel = hiltViewModel<MainViewModel>()

    if (scanning) {
        // A failure clears scanning, which removes this effect and the timer, so the refresh
        // button appears at once. A result whose address is already listed is ignored, so repeated
        // advertisements from one device keep a single row with the first RSSI seen. A new address
        // is stored with its advertised name, which may be null, and its RSSI.
        BluetoothScanEffect(
            viewModel = viewModel,
            onScanFailed = { statusCode ->
                scanning = false
                Log.w("FindBLEDevices", "Scan failed with error: $statusCode")
            },
            onDeviceFound = { scanResult ->
                if (devices.map { it.device.address }
                        .contains(scanResult.device.address)) return@BluetoothScanEffect

                devices.add(
                    BLEDevice(
                        scanResult.device,
                        scanResult.scanRecord?.deviceName,
                        scanResult.rssi
                    )
                )
            }
        )

        // Stop scanning after a fixed timeout
        LaunchedEffect(key1 = true) {
            // key1 is the constant true, so the timer runs once each time this block enters
            // composition. If a scan failure clears scanning first, the block leaves composition
            // and this coroutine is cancelled before the delay ends.
            delay(4000)
            // Turning scanning off removes both effects from composition, and disposing the scan
            // effect stops the scan.
            scanning = false
        }
    }

    Column(modifier = Modifier
        .safeDrawingPadding()
        .fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .padding(10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Available Devices",
                style = MaterialTheme.typography.headlineLarge
            )
            if (scanning) {
                // While a scan runs, the spinner takes the button's place, so a new scan cannot be
                // started until the current one ends.
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp
                )
            } else {
                // The list is cleared before scanning restarts, so devices seen earlier are found
                // again. The timeout effect re-enters composition and starts a fresh 4000 ms
                // timer.
                IconButton(onClick = {
                    devices.clear()
                    scanning = true
                }) {
                    Icon(Icons.Rounded.Refresh, "Refresh")
                }
            }
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // This placeholder also shows during a scan until the first device arrives.
            if (devices.isEmpty()) item {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = "No Devices Available.",
                    textAlign = TextAlign.Center
                )
            }
            // Strongest signal first, so -40 is listed above -70. The list is re-sorted on every
            // change, so rows can move while the user is looking.
            items(devices.sortedByDescending { it.strength }) {
                // A new shape object is created for each card on every composition of the list.
                val shape = RoundedCornerShape(10.dp)
                OutlinedCard(
                    modifier = Modifier
                        .clickable {
                            // The click does not change scanning or devices. The scan keeps
                            // running until the timer, a failure or disposal of the effect ends
                            // it.
                            connectToDevice(it)
                        }
                        .fillMaxWidth(),
                    shape = shape
                ) {
                    DeviceCardContent(it)
                }
            }
        }
    }
}

/**
 * Lint's permission check is suppressed here, and this composable never checks the Bluetooth scan
 * permission itself, so it must already be granted.
 */
@SuppressLint("MissingPermission")
@Composable
fun BluetoothScanEffect(
    viewModel: MainViewModel,
    owner: LifecycleOwner = LocalLifecycleOwner.current,
    onScanFailed: (Int) -> Unit,
    onDeviceFound: (ScanResult) -> Unit
) {
    // ContextCompat.getSystemService returns null when the service is absent, which leads to the
    // early failure return below. The lookup repeats on every composition.
    val context = LocalContext.current
    // Without a Bluetooth adapter the failure callback is called with code 3 and nothing is
    // registered, so the caller's scanning flag drops to false instead of waiting for the timeout.
    val adapter = ContextCompat.getSystemService(context, BluetoothManager::class.java)
        ?.adapter ?: return onScanFailed(3)
    // The scan callback outlives recompositions, so it reads the latest onDeviceFound through this
    // state rather than restarting the scan when the lambda changes.
    val onDeviceFoundState = rememberUpdatedState(onDeviceFound)

    // Keyed on the owner only. A changed view model or failure callback does not restart the scan
    // until the owner changes or this effect leaves composition.
    DisposableEffect(owner) {
        // One callback object exists per run of the effect. The same instance is passed to both
        // startScan and stopScan, because the platform scanner identifies the scan to stop by its
        // callback.
        val scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                onDeviceFoundState.value(result)
            }

            override fun onScanFailed(errorCode: Int) {
                // Unlike onDeviceFound, this is not wrapped in updated state, so it invokes the
                // lambda that was current when the effect started.
                onScanFailed.invoke(errorCode)
            }
        }

        // Scan only while the owner is started
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        // The scanner gets a one-element filter list, so only results matching the
                        // view model's filter are reported. With Bluetooth off there is no scanner
                        // and nothing is found.
                        adapter.bluetoothLeScanner?.startScan(
                            listOf(viewModel.scanFilter),
                            viewModel.scanSettings,
                            scanCallback
                        )
                    }

                    // Stopping here and starting again on a later ON_START pauses the scan while
                    // the owner is stopped, for example in the background. The scan resumes when
                    // the owner starts again, as long as this effect is still composed.
                    Lifecycle.Event.ON_STOP -> {
                        adapter.bluetoothLeScanner?.stopScan(scanCallback)
                    }

                    else -> {}
                }
            }
        }
        // Adding the observer replays events up to the current state, so an owner that is already
        // started gets ON_START at once and the scan begins immediately.
        owner.lifecycle.addObserver(observer)

        // This runs when the caller stops composing this effect, for example when scanning turns
        // false, so the scan is stopped even while the owner is still started.
        onDispose {
            // The scanner is fetched again rather than reused, so if Bluetooth was turned off in
            // the meantime the null check skips the stop call.
            adapter.bluetoothLeScanner?.stopScan(scanCallback)
            // Removing the observer keeps a later ON_START from restarting a scan after this
            // effect is gone.
            owner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Calls the full screen with no-op callbacks, so adapter changes and taps on devices have no
 * effect.
 */
@Composable
private fun DeviceSelectionScreenPreview() {
    DeviceSelectionScreen(
        onSystemEvent = {},
        connectToDevice = {}
    )
}

/**
 * Builds the card by hand with fixed sample text instead of calling DeviceCardContent, so it needs
 * no BLEDevice. Changes to DeviceCardContent do not appear here.
 */
@Preview
@Composable
private fun DeviceCardPreview() {
    val shape = RoundedCornerShape(10.dp)
    OutlinedCard(
        modifier = Modifier,
        shape = shape
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = "Unknown Device",
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = "00:11:22:33:44:55",
                    style = MaterialTheme.typography.labelMedium,
                    color = Color.Gray
                )
            }
            Text(
                text = "${90912.10223}",
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

private const val TAG = "DeviceSelectionActivity"

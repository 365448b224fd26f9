/*
 * Shows the device settings screen and sends the user's choices to a Hilt-provided
 * SettingsViewModel. Bus speeds, CAN network, bit-rate list, detection flag, voltage and
 * temperature are collected from the view model as lifecycle-aware state, and each change redraws
 * the screen. Picking a network or a bus speed calls the matching view-model write method. The
 * diagnostics switch writes to PrefManager and reads its value back from a preference flow. A
 * lifecycle observer starts and stops the view model's work in step with the screen. SettingOption
 * is the shared read-only field with a dropdown, and two CanSelectionDialog overlays cover speed
 * detection and network confirmation.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.zensanex.opensyde.BuildConfig
import com.zensanex.opensyde.R
import com.zensanex.opensyde.activity.BottomNavItem
import com.zensanex.opensyde.screens.can_monitor.CanSelectionDialog
import com.zensanex.opensyde.utils.PrefManager
import com.zensanex.opensyde.viewmodel.SettingsViewModel
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(navController: NavController, modifier: Modifier = Modifier) {

    // hiltViewModel() returns the instance held by the current ViewModelStoreOwner, so
    // recomposition reuses the same view model and its flows instead of creating new ones.
    val viewModel: SettingsViewModel = hiltViewModel()
    val can1Speed by viewModel.can1Speed.collectAsStateWithLifecycle()
    val can2Speed by viewModel.can2Speed.collectAsStateWithLifecycle()
    val canNetwork by viewModel.canNetwork.collectAsStateWithLifecycle()
    val canBusBitRateList by viewModel.canBusBitRateList.collectAsStateWithLifecycle()
    val isReadingFinished by viewModel.isReadingFinished.collectAsStateWithLifecycle()
    val isDetectingSpeed by viewModel.isDetectingSpeed.collectAsStateWithLifecycle()
    val voltage by viewModel.voltage.collectAsStateWithLifecycle()
    val temperature by viewModel.temperature.collectAsStateWithLifecycle()

    // Open or closed flags for the three dropdowns, owned here because SettingOption is stateless;
    // remember keeps them across recomposition but not across a configuration change.
    var isCan1Expanded by remember { mutableStateOf(false) }
    var isCan2Expanded by remember { mutableStateOf(false) }
    var isCanNetworkExpanded by remember { mutableStateOf(false)}

    // Choices offered for the network picker; 0 is shown as Off and the other numbers as "Bus n".
    val canNetworks = listOf(0,1,2)
    val scrollState = rememberScrollState()
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    val prefManager = PrefManager(context)
    val scope = rememberCoroutineScope()
    // The preference flow has no value until it first emits, so the switch starts as false and
    // then follows whatever the flow delivers.
    val diagnosticsMode by prefManager.diagnosticsMode.collectAsStateWithLifecycle(false)
    // Set when a network is picked and cleared only by the confirmation dialog's button; while
    // set, further picks write nothing.
    var showNetworkDialog by remember { mutableStateOf(false) }

    // Keyed on the lifecycle owner, so a new owner removes the old observer and registers a fresh
    // one. A newly added observer is sent the missed events up to the current state, so a screen
    // composed while already resumed still gets ON_START and then ON_RESUME.
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                // ON_START always comes before ON_RESUME, so data observation is set up before the
                // hardware configuration is processed and the scheduler starts.
                Lifecycle.Event.ON_START -> {viewModel.observeCharacteristicData()}
                // Only ON_STOP stops the scheduler; ON_PAUSE falls through to the empty branch, so
                // the scheduler keeps running while the screen is paused but still visible.
                Lifecycle.Event.ON_STOP -> viewModel.stopScheduler()
                Lifecycle.Event.ON_RESUME -> {
                    // Runs on every resume, for example on returning from About, so the shown
                    // configuration is requested again each time the screen comes back to the
                    // front.
                    viewModel.processHardwareConfigurationService(isFromSettingsScreen = true)
                    viewModel.startScheduler()
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        onDispose { lifecycleOwner.lifecycle.removeObserver(lifecycleObserver) }
    }

    // The whole top bar, title included, is clickable and navigates up; the back icon has no click
    // handler of its own.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.settings_screen)) },
                modifier = Modifier.clickable { navController.navigateUp() },
                navigationIcon = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                        contentDescription = stringResource(R.string.back_button)
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors().copy(containerColor = Color.Transparent)
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .verticalScroll(state = scrollState)
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The field text comes from the network string. An empty string gives "Select
            // Network", "0" gives "Off", and "2" gives "Bus 2".
            SettingOption(
                label = "CAN Bus Network",
                value = when {
                    canNetwork.isEmpty() -> "Select Network"
                    canNetwork.toInt() == 0 -> "Off"
                    else -> "Bus " + canNetwork.toInt()
                },
                expanded = isCanNetworkExpanded,
                onExpandedChange = { isCanNetworkExpanded = it },
                onDropdown = {
                    DropdownMenuItem(
                        text = { Text(text = stringResource(R.string.select_can_network)) },
                        onClick = {},
                        enabled = false
                    )
                    canNetworks.forEach {
                        // One item per entry in canNetworks. Each click closes the menu, but the
                        // write and the dialog happen only when no confirmation dialog is already
                        // open.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = if (it == 0) stringResource(R.string.can_network_off)
                                    else stringResource(R.string.can_bus, it)
                                )
                            },
                            onClick = {
                                if (!showNetworkDialog) {
                                    showNetworkDialog = true
                                    // The network is written as its number, e.g. picking Bus 2
                                    // writes 2 and Off writes 0.
                                    viewModel.writeCanNetwork(it)
                                }
                                isCanNetworkExpanded = false
                            }
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth()
            )
            // Both speed fields use weight(1f), so they split the row's width equally after the 10
            // dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Bus 1 lists every bit rate from the view model and adds an extra item that
                // writes the auto_detect resource text as the speed. The view model's detection
                // flag then drives the dialog at the end of the screen.
                SettingOption(
                    label = "Bus 1 Speed",
                    value = can1Speed,
                    expanded = isCan1Expanded,
                    onExpandedChange = { isCan1Expanded = it },
                    onDropdown = {
                        canBusBitRateList.forEach { speed ->
                            DropdownMenuItem(
                                text = { Text(text = speed) },
                                onClick = {
                                    viewModel.writeCanBusSpeed(1, speed)
                                    isCan1Expanded = false
                                }
                            )
                        }
                        DropdownMenuItem(
                            text = {
                                Text(text = stringResource(R.string.detect_can_bus_speed))
                            },
                            onClick = {
                                viewModel.writeCanBusSpeed(1, context.getString(R.string.auto_detect))
                                isCan1Expanded = false
                            }
                        )
                    },
                    modifier = Modifier.weight(1f)
                )
                // Bus 2 offers only the listed bit rates; it has no auto-detect item.
                SettingOption(
                    label = "Bus 2 Speed",
                    value = can2Speed,
                    expanded = isCan2Expanded,
                    onExpandedChange = { isCan2Expanded = it },
                    onDropdown = {
                        canBusBitRateList.forEach { speed ->
                            DropdownMenuItem(
                                text = { Text(text = speed) },
                                onClick = {
                                    viewModel.writeCanBusSpeed(2, speed)
                                    isCan2Expanded = false
                                }
                            )
                        }
                    },
                    modifier = Modifier.weight(1f)
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            HorizontalDivider(modifier = Modifier.height(1.dp))
            Spacer(modifier = Modifier.height(10.dp))
            Card(
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors()
            ) {
                // Tapping anywhere on the row writes the opposite of the value last collected. The
                // Switch writes the new value it reports. Both run in the composition's scope, so
                // a write still in progress is cancelled if the screen leaves composition.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            scope.launch {
                                // The row does not change the switch directly; the switch moves
                                // only when the preference flow emits the stored value.
                                updateDiagnosticsMode(prefManager, !diagnosticsMode)
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(R.string.diagnostics),
                        modifier = Modifier.padding(10.dp),
                        textAlign = TextAlign.Start
                    )
                    Switch(checked = diagnosticsMode, onCheckedChange = { enable ->
                        scope.launch {
                            updateDiagnosticsMode(prefManager, enable)
                        }
                    })
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
            // The voltage card appears only once the view model provides a non-empty string, and
            // an empty value hides it again.
            if (voltage.isNotEmpty()) {
                Card(
                    shape = RoundedCornerShape(10.dp),
                    colors = CardDefaults.cardColors()
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = stringResource(R.string.voltage_label),
                            modifier = Modifier.padding(bottom = 5.dp),
                        )
                        // Shows the view-model string as it is, large and centered, with no
                        // formatting or units added here.
                        Text(
                            text = voltage,
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally),
                            fontSize = 30.sp,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            // Uses the same rule as voltage: the temperature card and its spacer are left out
            // while the string is empty.
            if (temperature.isNotEmpty()) {
                Card(
                    shape = RoundedCornerShape(10.dp),
                    colors = CardDefaults.cardColors()
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = stringResource(R.string.temperature_label),
                            modifier = Modifier.padding(bottom = 5.dp),
                        )
                        Text(
                            text = temperature,
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally),
                            fontSize = 30.sp,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            // The About card uses BottomNavItem.About.title as its navigation route.
            Card(
                onClick = {
                    navController.navigate(BottomNavItem.About.title)
                },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors()
            ) {
                Column(
                    modifier = Modifier.padding(10.dp),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(R.string.about),
                        modifier = Modifier.padding(bottom = 5.dp),
                    )
                    // Fills the version string resource with BuildConfig.VERSION_NAME, the version
                    // of the running build.
                    Text(
                        text = stringResource(
                            R.string.version,
                            BuildConfig.VERSION_NAME
                        ),
                        fontSize = 15.sp
                    )
                }
            }
        }
    }

    // Drawn after the Scaffold, so it sits over the content while detection runs. Stop only calls
    // cancelAutoDetect; the dialog closes when the view model clears isDetectingSpeed, not from
    // here.
    if (isDetectingSpeed) {
        CanSelectionDialog(
            onClick = { viewModel.cancelAutoDetect()},
            label = stringResource(R.string.detecting_can_speed),
            message = stringResource(R.string.detecting_can_bus_speed_please_wait_click_stop_to_cancel),
            btnLabel = stringResource(R.string.stop)
        )
    }

    // Dismissing only hides this dialog and re-arms the network picker; the network was already
    // written when the item was picked.
    if (showNetworkDialog) {
        // The button's only action is to clear showNetworkDialog.
        CanSelectionDialog(
            onClick = { showNetworkDialog = false},
            label = stringResource(R.string.confirm_can_bus_network),
            message = stringResource(R.string.before_continuing_confirm_the_selected_can_bus_network),
            btnLabel = stringResource(R.string.ok)
        )
    }
}

/**
 * A stateless dropdown field. The caller owns expanded and flips it through onExpandedChange: a
 * tap on the field sends true and dismissing the menu sends false. Menu items do not close the
 * menu themselves, so each caller's onClick sets its flag back to false.
 */
@Composable
fun SettingOption(
    label: String,
    value: String,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit = {},
    onDropdown: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
) {

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // enabled = false means the field cannot be typed into, and onValueChange ignores any
        // input. The value changes only when the caller passes a new string, and the clickable
        // modifier opens the menu.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onExpandedChange(true) },
            enabled = false,
            label = { Text(text = label) },
            placeholder = {
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onPrimary
                )
            },
            // The field is disabled only to make it non-editable; keep the focused look
            colors = OutlinedTextFieldDefaults.colors().copy(
                disabledIndicatorColor = OutlinedTextFieldDefaults.colors().focusedIndicatorColor,
                disabledContainerColor = OutlinedTextFieldDefaults.colors().focusedContainerColor,
                disabledTextColor = OutlinedTextFieldDefaults.colors().focusedTextColor
            ),
        )

        // The menu appears next to the field in the same Row. onDropdown runs in the menu's
        // ColumnScope, so callers just add DropdownMenuItem rows.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { onExpandedChange(false) },
            content = onDropdown
        )

    }
}

/**
 * A design-time preview that lays out two empty speed fields with no view model, navigation
 * controller or preferences, so it renders without Hilt or a connected device.
 */
@Composable
@Preview(name = "Settings Screen Preview")
private fun SettingsScreenPreview() {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.settings_screen)) },
                navigationIcon = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                        contentDescription = stringResource(R.string.back_button)
                    )
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(10.dp)
        ) {
            SettingOption(
                label = "Bus 1 Speed",
                value = "",
                expanded = false,
                onDropdown = {}
            )
            SettingOption(
                label = "Bus 2 Speed",
                value = "",
                expanded = false,
                onDropdown = {}
            )
        }
    }
}

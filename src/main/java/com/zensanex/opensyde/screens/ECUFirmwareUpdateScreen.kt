/*
 * Builds the ECU firmware update screen and the small composables it is assembled from, all driven
 * by an ECUViewModel whose state flows are collected here and whose methods are called from
 * buttons and lifecycle events. The screen mirrors each incoming ecuData value into a local list
 * keyed by entry name. On start it asks for notification permission, on resume it rereads the node
 * id, and on stop it clears the ECU data, but only until an update has been confirmed. Firmware
 * text picked by FirmwareInput lands in a shared MutableState that the confirmation dialog later
 * hands to the programming service. NodeBar and ECUInfoDialog let the user pick a node id in
 * 0..126 before it is written through the view model.
 */
package com.zensanex.opensyde.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.zensanex.opensyde.R
import com.zensanex.opensyde.utils.GetCustomContents
import com.zensanex.opensyde.utils.getFileContentFromUri
import com.zensanex.opensyde.utils.name
import com.zensanex.opensyde.viewmodel.CharacteristicData
import com.zensanex.opensyde.viewmodel.ECUViewModel

/**
 * Log tag used for the ecuData trace inside the screen's LaunchedEffect.
 */
private const val TAG = "ECUFirmwareUpdateScreen"

/**
 * Top-level screen: collects view model state, keeps the lifecycle observer and local ECU list,
 * and layers a confirmation dialog and a blocking "waiting" overlay over the Scaffold content. The
 * InlinedApi suppression covers the POST_NOTIFICATIONS constant, whose use is guarded by the SDK
 * check below.
 */
@SuppressLint("InlinedApi")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ECUFirmwareUpdateScreen(viewModel: ECUViewModel, navController: NavController, modifier: Modifier = Modifier) {
    val scrollState: ScrollState = rememberScrollState()
    // Saved across configuration changes so a confirmed update stays marked after rotation; once
    // true, the lifecycle DisposableEffect below leaves composition and its observer is removed.
    val updateInProgress = rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    // Permission request launcher used by the ON_START handler; a denial only shows a toast and
    // the screen keeps working.
    val activityLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) {
                Toast.makeText(context, "Notification permission is required", Toast.LENGTH_SHORT).show()
            }
        }
    // Flows read with "by" are consumed here as plain values, while those kept as State objects
    // are passed on to ECUFirmwareUpdateScreenContent to be read there.
    val ecuData by viewModel.ecuData.collectAsState()
    val requestInProgress by viewModel.requestInProgress.collectAsState()
    val updatingFirmware = viewModel.updatingFirmware.collectAsState()
    val showDialog = viewModel.showDialog.collectAsState()
    val progress by viewModel.progress.collectAsState()
    val remainingTime = viewModel.remainingTime.collectAsState()
    val status = viewModel.status.collectAsState()
    // Smooths jumps in the raw progress value so the indicator animates toward each new target
    // instead of snapping.
    val animatedProgress = animateFloatAsState(
        targetValue = progress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
    )
    val lifecycleOwner = LocalLifecycleOwner.current
    // Local, name-keyed copy of the characteristic entries that ECUInfo renders. Plain remember,
    // so it is rebuilt from ecuData after the composable is recreated rather than restored.
    val ecuInfo = remember { mutableStateListOf<CharacteristicData>() }
    // Holds the text of the selected .hex file; FirmwareInput writes it and the Continue button
    // reads it.
    val firmwareContent = remember { mutableStateOf("") }
    val showUpdateDialog = remember { mutableStateOf(false) }
    // Reruns for every new ecuData value. Example: with entries [A, B], a new B replaces the old
    // one to give [A, B]; a new C appends to give [A, B, C]; null empties the list.
    LaunchedEffect(ecuData) {
        Log.d(TAG, "ECUFirmwareUpdateScreen: $ecuData")
        // Replace the entry with the same name, or append a new one
        ecuData?.let { data ->
            val list = ecuInfo.toMutableList()
            // Matching is by name only, and only the first entry with that name is replaced.
            val existingDataIndex = list.indexOfFirst { it.name == data.name }
            if (existingDataIndex != -1) {
                list[existingDataIndex] = data
            } else {
                list.add(data)
            }
            // The same SnapshotStateList object is refilled in place, so the reference passed to
            // child composables stays valid.
            ecuInfo.clear()
            ecuInfo.addAll(list)
        }?:run {
            ecuInfo.clear()
        }
    }
    // The observer exists only while no update is confirmed; flipping updateInProgress to true
    // disposes it, so backgrounding the app during programming no longer clears ecuData or
    // triggers readNodeId.
    if (!updateInProgress.value) {
        // Keyed on the lifecycle owner, so the observer is re-registered if the owner changes and
        // removed in onDispose.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 on. Below that
                    // nothing is requested, and on newer devices the request repeats on every
                    // start until it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(
                                context, Manifest.permission.POST_NOTIFICATIONS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            activityLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    }
                }
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Each return to the foreground refreshes the node id from the view model.
                    viewModel.readNodeId()
                }
                if (event == Lifecycle.Event.ON_STOP) {
                    // Assigning to value means ecuData is a mutable state flow. Setting it to null
                    // also makes the LaunchedEffect clear the list; the direct clear below empties
                    // it right away.
                    viewModel.ecuData.value = null
                    ecuInfo.clear()
                }
            }

            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }
    // The whole top bar, not only the icon, navigates up when tapped.
    Scaffold(topBar = {
        TopAppBar(
            title = ecuFirmwareUpdateTitle,
            modifier = Modifier.clickable {
                navController.navigateUp()
            },
            navigationIcon = ecuFirmwareUpdateBackIcon,
            expandedHeight = 50.dp,
            colors = TopAppBarDefaults.topAppBarColors().copy(containerColor = Color.Transparent)
        )
    }) {
        // The content builder returns a function that is invoked here with the Scaffold's inner
        // padding.
        ECUFirmwareUpdateScreenContent(
            scrollState = scrollState,
            navController = navController,
            viewModel = viewModel,
            ecuInfo = ecuInfo,
            fileContent = firmwareContent,
            updatingFirmware = updatingFirmware,
            remainingTime = remainingTime,
            status = status,
            showUpdateDialog = showUpdateDialog,
            showDialog = showDialog,
            isUpdateInProgress = updateInProgress,
            animatedProgress = animatedProgress,
        )(it)
    }
    // Confirmation step shown before programming starts; dismissing or cancelling only hides it.
    if (showUpdateDialog.value) {
        BasicAlertDialog(onDismissRequest = { showUpdateDialog.value = false },
            modifier = Modifier
                .background(
                    MaterialTheme.colorScheme.surface, shape = RoundedCornerShape(10.dp)
                )
                .padding(10.dp)) {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "Critical ECU Firmware Update",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleLarge,
                    textAlign = TextAlign.Center
                )
                Text(
                    "This is a critical ECU firmware update. Please do not close the app until the update is fully complete.",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    // Order matters: updateInProgress is set before the service call, so the
                    // lifecycle observer is torn down before programming begins.
                    Button(onClick = {
                        showUpdateDialog.value = false
                        updateInProgress.value = true
                        viewModel.enableECUProgrammingInitializationService(firmwareContent.value)
                    }) {
                        Text("Continue")
                    }
                    TextButton(onClick = { showUpdateDialog.value = false }) {
                        Text("Cancel")
                    }
                }
            }
        }
    }
    // Full-screen scrim shown while the view model reports a pending request. The empty clickable
    // absorbs taps so the content underneath cannot be used, and Cancel calls cancelProgramming.
    if (requestInProgress) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable {}
                .background(Color.Black.copy(alpha = 0.2f))
        ) {
            Card(modifier = Modifier.align(Alignment.Center)) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator()
                    Text("Waiting for ECU to respond...")
                    Button(onClick = { viewModel.cancelProgramming() }) {
                        Text("Cancel")
                    }
                }
            }
        }
    }
}

/**
 * Row of three action cards: Reset calls resetECU, Flash navigates to the Flash destination, and
 * Read ECU Info calls processECUInformationService.
 */
@Composable
fun ReadInfo(
    viewModel: ECUViewModel, navController: NavController, modifier: Modifier = Modifier
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Card(
            onClick = {
                viewModel.resetECU()
            },
        ) {
            Column(
                modifier = Modifier.padding(vertical = 5.dp, horizontal = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    painter = painterResource(R.drawable.baseline_lock_reset_24),
                    contentDescription = null
                )
                Text(
                    "Reset", textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium
                )
            }
        }
        // The node id is read from the flow's current value at click time, not from collected
        // state.
        Card(
            onClick = {
                navController.navigate(Flash(viewModel.nodeId.value))
            },
        ) {
            Column(
                modifier = Modifier.padding(vertical = 5.dp, horizontal = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    painter = painterResource(R.drawable.baseline_system_update_alt_24),
                    contentDescription = null
                )
                Text(
                    "Flash", textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium
                )
            }
        }
        Card(
            onClick = {
                viewModel.processECUInformationService()
            },
        ) {
            Column(
                modifier = Modifier.padding(vertical = 5.dp, horizontal = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    painter = painterResource(R.drawable.baseline_read_more_24),
                    contentDescription = null
                )
                Text(
                    "Read ECU Info", textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}


/**
 * Static design preview of a three-card action row (Lock, Flash, Reset) with no callbacks or view
 * model.
 */
@Preview
@Composable
private fun Preview() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Card {
            Column(
                modifier = Modifier.padding(vertical = 5.dp, horizontal = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(painter = painterResource(R.drawable.baseline_lock_12), contentDescription = null)
                Text("Lock", textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
            }
        }
        Card {
            Column(
                modifier = Modifier.padding(vertical = 5.dp, horizontal = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(painter = painterResource(R.drawable.baseline_system_update_alt_24), contentDescription = null)
                Text("Flash", textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
            }
        }
        Card {
            Column(
                modifier = Modifier.padding(vertical = 5.dp, horizontal = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(painter = painterResource(R.drawable.baseline_lock_open_24), contentDescription = null)
                Text("Reset", textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

/**
 * Collapsible card that shows the serial number as a header and the remaining entries when
 * expanded. Tapping the card toggles expansion in every state, and size changes animate with a
 * low-bounce spring.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ECUInfo(
    ecuData: SnapshotStateList<CharacteristicData>, viewModel: ECUViewModel, modifier: Modifier = Modifier
) {
    val nodeId by viewModel.nodeId.collectAsState()
    val isExpanded = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    Card(
        modifier = modifier
            .clickable {
                isExpanded.value = !isExpanded.value
            }
            .animateContentSize(
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessLow
                )
            ),
        shape = shape,
    ) {
        Column(
            modifier = Modifier.padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Any entry with an empty value makes the whole node count as unreachable. An
                // empty list passes this check and falls through to the serial-number lookup,
                // which then shows the same message.
                if (ecuData.any { it.value.isEmpty() }) {
                    Text(
                        "Node $nodeId is not accessible at the moment",
                        modifier = Modifier.padding(bottom = 5.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // The header needs an entry named exactly "Serial Number"; without one the
                    // unreachable message is shown instead.
                    ecuData.find { it.name == "Serial Number" }?.let { sn ->
                        Text(
                            "${sn.name}: ${sn.value}",
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // The chevron points down at 90° when expanded and up at 270° when
                        // collapsed.
                        Icon(
                            painterResource(R.drawable.baseline_chevron_left_24),
                            contentDescription = null,
                            modifier = Modifier.rotate(if (isExpanded.value) 90f else 270f)
                        )
                    } ?: run {
                        Text(
                            "Node $nodeId is not accessible at the moment",
                            modifier = Modifier.padding(bottom = 5.dp),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            if (isExpanded.value) {
                // The body shows only when every value is non-empty. For an empty list this is
                // true, but nothing is drawn.
                if (ecuData.all { it.value.isNotEmpty() }) {
                    Column(
                        modifier = Modifier.padding(top = 5.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // drop(1) skips the first entry by position, not by name. Example: [Serial
                        // Number, HW, SW] lists HW and SW.
                        ecuData.drop(1).forEach { data ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(data.name, style = MaterialTheme.typography.titleMedium)
                                Text(
                                    data.value,
                                    style = MaterialTheme.typography.titleMedium
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the current node id in a read-only field; tapping it opens ECUInfoDialog, and a confirmed
 * non-empty entry is written back through writeNodeId.
 */
@Composable
fun NodeBar(navController: NavController, viewModel: ECUViewModel, modifier: Modifier = Modifier) {
    var showDialog by remember { mutableStateOf(false) }
    val nodeId by viewModel.nodeId.collectAsState()

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Node ID: ", style = MaterialTheme.typography.titleMedium)
        // The field is disabled so it cannot be typed into, and taps reach the clickable modifier.
        // Its disabled colors are copied from the focused ones so it does not look greyed out.
        OutlinedTextField(
            value = "$nodeId",
            onValueChange = {},
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 10.dp)
                .clickable {
                    showDialog = true
                },
            enabled = false,
            singleLine = true,
            maxLines = 1,
            textStyle = TextStyle(fontSize = 16.sp),
            placeholder = { Text("Node ID") },
            shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors().copy(
            disabledTextColor = OutlinedTextFieldDefaults.colors().focusedTextColor,
            disabledContainerColor = OutlinedTextFieldDefaults.colors().focusedContainerColor
        )
        )
    }
    if (showDialog) {
        ECUInfoDialog(
            node = "$nodeId", onRead = { nodeId ->
                showDialog = false
                if (nodeId.isNotEmpty()) {
                    // The dialog's validation lets through only empty text or text that parses to
                    // 0..126. Empty text is skipped here, so toInt sees valid digits; for example
                    // " 12 " is trimmed and writes 12.
                    viewModel.writeNodeId(nodeId.trim().toInt())
                }
            }, onCancel = {
                showDialog = false
            })
    }
}

/**
 * Lets the user pick a firmware file and, for .hex files, loads its contents into the caller's
 * fileContent state while showing the file name.
 */
@SuppressLint("SuspiciousIndentation")
@Composable
fun FirmwareInput(
    fileContent: MutableState<String>, modifier: Modifier = Modifier
) {
    var filePath  by remember { mutableStateOf("") }
    var fileName by remember { mutableStateOf("") }
    val context = LocalContext.current
    // A null uri, meaning the picker was cancelled, leaves the previous selection and content
    // unchanged.
    val launcher =
        rememberLauncherForActivityResult(contract = GetCustomContents()) { uri: Uri? ->
            if (uri != null) {
                // The extension check runs on the display name from the helper and is
                // case-sensitive, so "fw.HEX" is rejected.
                val filename = uri.name(context)
            if (filename.endsWith(".hex")) {
                fileName = filename
                filePath = uri.path.toString()
                // The whole file is read into the shared state as a string that the update dialog
                // passes on.
                fileContent.value = uri.getFileContentFromUri(context = context)
            }else {
                // A rejected pick clears the name, path and content, so an earlier valid file is
                // not kept.
                fileName = ""
                filePath = ""
                fileContent.value = ""
                Toast.makeText(context, "Invalid file type. Only .hex files are allowed.", Toast.LENGTH_SHORT).show()
            }
            }
        }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Firmware:", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = fileName,
            onValueChange = {  },
            modifier = Modifier
                .clickable {
                    // The picker is launched with a generic binary MIME type, and the .hex name
                    // check above does the filtering.
                    launcher.launch("application/octet-stream")
                },
            enabled = false,
            placeholder = { Text("Select .hex file") },
            colors = OutlinedTextFieldDefaults.colors().copy(
                disabledTextColor = TextFieldDefaults.colors().focusedTextColor,
                disabledContainerColor = TextFieldDefaults.colors().unfocusedContainerColor,
                disabledLabelColor = TextFieldDefaults.colors().focusedLabelColor,
                disabledPlaceholderColor = TextFieldDefaults.colors().focusedPlaceholderColor,
            ),
        )
    }
}

/**
 * Despite its name, this preview renders ECUInfoDialog with node "1".
 */
@Preview
@Composable
private fun FirmwareInputPreview() {
    ECUInfoDialog(node = "1", onRead = {}, onCancel = {})
}

/**
 * Dialog for editing a node id. It checks each edit against 0..126 and calls onRead with the raw
 * text only when no error is shown; dismissing outside the dialog and Cancel both call onCancel.
 */
@Composable
fun ECUInfoDialog(
    node: String, onRead: (String) -> Unit, onCancel: () -> Unit, modifier: Modifier = Modifier
) {
    // Seeded from node once, on first composition; later changes to node do not reset text the
    // user is editing.
    var nodeId by remember { mutableStateOf(node) }
    // Empty means valid. The initial value is never checked, so an untouched field counts as
    // valid.
    var errorMessage by remember { mutableStateOf("") }

    Dialog(
        onDismissRequest = { onCancel() },
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .background(
                    color = MaterialTheme.colorScheme.background, shape = RoundedCornerShape(12.dp)
                )
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "ECU Info",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 8.dp)
            )

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = "Node ID:",
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.width(100.dp)
                )
                OutlinedTextField(
                    value = nodeId,
                    onValueChange = {
                        nodeId = it
                        errorMessage = if (nodeId.isEmpty()) "" else {
                            val pointed = nodeId.trim().toIntOrNull()
                            if (pointed != null && pointed in 0..126) {
                                ""
                            } else {
                                "Invalid Node ID (0-126)"
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Node ID") },
                    isError = errorMessage.isNotEmpty(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            }
            if (errorMessage.isNotEmpty()) {
                Text(
                    text = errorMessage,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(start = 16.dp)
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With an error showing, Set does nothing and the dialog stays open; the caller
                // hides it on success.
                ElevatedButton(
                    onClick = {
                        if (errorMessage.isEmpty()) {
                            // The untrimmed text is passed, and NodeBar trims it before parsing.
                            onRead(nodeId)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Set")
                }
                ElevatedButton(
                    onClick = { onCancel() },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Cancel")
                }
            }
        }
    }
}

/*
 * Gates its content behind runtime permissions and a present Bluetooth adapter. The permission
 * list depends on the SDK level. granted is computed once at first composition and refreshed only
 * from the launcher's result. A result with anything still missing turns on the rationale dialog,
 * whose continue button asks again. While blocked, a column lists the permissions' short names,
 * with buttons to request them or to open the app's system settings page.
 */
package com.zensanex.opensyde.screens

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

/**
 * Shows its content only once the app holds the Bluetooth permissions (and, below Android 12,
 * location); until then it shows the permission gate.
 */
@Composable
fun BluetoothBox(content: @Composable BoxScope.(BluetoothAdapter) -> Unit) {
    val context = LocalContext.current
    val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    // Reads the current permission state on every call rather than caching it, so it sees grants
    // made since the last check.
    fun allGranted() = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    // Seeded once by remember, so a grant made in system settings is picked up only after the
    // launcher returns or the composable re-enters composition.
    var granted by remember { mutableStateOf(allGranted()) }
    var showRationale by remember { mutableStateOf(false) }
    // The callback ignores the per-permission result map and rechecks everything, so a partial
    // grant still leaves granted false and shows the rationale.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        granted = allGranted()
        showRationale = !granted
    }
    // Null when the device has no Bluetooth manager or adapter; the gate then stays up even with
    // every permission granted.
    val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter

    // The early return keeps the gate column and the dialog out of the composition once the
    // content is shown.
    if (granted && adapter != null) {
        Box(modifier = Modifier.fillMaxSize()) { content(adapter) }
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        PermissionBoxLabels.permissionsTitle()
        // substringAfterLast('.') shortens android.permission.BLUETOOTH_SCAN to BLUETOOTH_SCAN,
        // and the dialog text joins these names with commas.
        permissions.forEach { Text(text = it.substringAfterLast('.')) }
        Button(onClick = { launcher.launch(permissions.toTypedArray()) }, content = PermissionBoxLabels.grantPermissionsLabel)
        // Opens this app's details page in system settings, where permissions can be granted by
        // hand; FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that may not be an
        // activity.
        IconButton(
            onClick = {
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            },
            content = PermissionBoxLabels.settingsIcon
        )
    }
    // The continue button hides the dialog and then launches the same request again; dismissing
    // only hides it.
    if (showRationale) {
        AlertDialog(
            onDismissRequest = { showRationale = false },
            title = PermissionBoxLabels.permissionsTitle,
            text = { Text(text = permissions.joinToString { it.substringAfterLast('.') }) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showRationale = false
                        launcher.launch(permissions.toTypedArray())
                    },
                    content = PermissionBoxLabels.continueLabel
                )
            },
            dismissButton = {
                TextButton(onClick = { showRationale = false }, content = PermissionBoxLabels.dismissLabel)
            }
        )
    }
}

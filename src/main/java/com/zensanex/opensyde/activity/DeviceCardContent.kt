/*
 * Renders the inside of one device card, with the name and hardware address stacked on the left
 * and the signal strength pushed to the right edge by SpaceBetween.
 */
package com.zensanex.opensyde.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * One found device: its name, address and signal strength.
 */
@Composable
fun DeviceCardContent(device: BLEDevice) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // If the scan record carries no name, or there is no scan record at all, deviceName is
            // null and this fixed label is shown instead.
            Text(text = device.deviceName ?: "Unknown Device", style = MaterialTheme.typography.titleMedium)
            Text(text = device.device.address, style = MaterialTheme.typography.labelMedium, color = Color.Gray)
        }
        // The strength is printed raw, with no unit or formatting. The selection list fills it
        // from the scan RSSI, so a value reads like -67.
        Text(text = "${device.strength}", style = MaterialTheme.typography.labelSmall)
    }
}

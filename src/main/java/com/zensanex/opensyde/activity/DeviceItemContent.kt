/*
 * Keeps a device list and a connect callback, and draws the entry at a given index as a full-width
 * rounded card whose click passes that entry to the callback.
 */
package com.zensanex.opensyde.activity

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class DeviceItemContent(
    private val items: List<BLEDevice>,
    private val connectToDevice: (BLEDevice) -> Unit
) {
    // Renders one entry of the device list as a clickable card
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]

        // The click handler uses the item fetched for this index, so the callback gets the device
        // this card shows.
        OutlinedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            onClick = { connectToDevice(item) }) {
            DeviceCardContent(
                item
            )
        }
    }
}

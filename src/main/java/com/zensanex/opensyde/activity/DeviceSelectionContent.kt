/*
 * A composable function object that takes PaddingValues and renders FindDevices inside that
 * padding, handing the caller's connect callback to FindDevices unchanged.
 */
package com.zensanex.opensyde.activity

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class DeviceSelectionContent(private val connectToDevice: (device: BLEDevice) -> Unit) :
    @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        FindDevices(
            connectToDevice = connectToDevice,
            modifier = Modifier.padding(innerPadding)
        )
    }
}

/*
 * Fills the CAN network dropdown with one item per network ID, labelling ID 0 as Off; choosing an
 * item writes that ID through the view model and closes the menu.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zensanex.opensyde.viewmodel.SettingsViewModel

class NetworkOptionContent(
    private val canNetworks: List<Int>,         // available CAN network IDs
    private val showNetworkDialog: MutableState<Boolean>,
    private val viewModel: SettingsViewModel,
    private val isCanNetworkExpanded: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        // While the network dialog flag is set, no items are emitted, so the menu has no entries.
        if (!showNetworkDialog.value) {
            // For example, IDs [0, 2] give the items Off and 2.
            canNetworks.forEach { networkId ->
                DropdownMenuItem(
                    text = { Text(text = if (networkId == 0) "Off" else networkId.toString()) },
                    onClick = {
                        viewModel.writeCanNetwork(networkId)
                        isCanNetworkExpanded.value = false
                    }
                )
            }
        }
    }
}

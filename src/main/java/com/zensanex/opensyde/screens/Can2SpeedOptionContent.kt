/*
 * Fills a dropdown with one item per bit-rate string; choosing one writes that rate for CAN bus 2
 * through the view model, then closes the menu by setting the shared expanded flag to false.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zensanex.opensyde.viewmodel.SettingsViewModel

class Can2SpeedOptionContent(
    private val canBusBitRateList: State<List<String>>,
    private val viewModel: SettingsViewModel,
    private val isCan2Expanded: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        // The State value is read during composition, so the item list recomposes when it changes.
        canBusBitRateList.value.forEach { speed ->
            DropdownMenuItem(
                text = { Text(text = speed) },
                onClick = {
                    viewModel.writeCanBusSpeed(2, speed)
                    isCan2Expanded.value = false
                }
            )
        }
    }

}

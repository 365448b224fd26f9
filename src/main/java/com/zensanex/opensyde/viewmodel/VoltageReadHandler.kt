/*
 * Starts a voltage and temperature read only when notified and opened from the settings screen.
 */
package com.zensanex.opensyde.viewmodel

internal class VoltageReadHandler(private val viewModel: SettingsViewModel) {

    suspend operator fun invoke(isNotified: Boolean) {
        if (isNotified && viewModel.isFromSettingsScreen) {
            viewModel.readVoltageAndTemperature()
        }
    }
}

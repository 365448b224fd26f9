/*
 * Hands each received characteristic value to the view model's processing method as its
 * characteristic and its raw value.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue

internal class ProcessCharacteristicHandler(private val viewModel: SettingsViewModel) {

    suspend operator fun invoke(characteristicValue: BluetoothCharacteristicValue) {
        viewModel.processCharacteristicData(characteristicValue.characteristic, characteristicValue.value)
    }
}

/*
 * Feeds characteristic values into the view model: the bytes are decoded and parsed into a frame,
 * then the value goes to either the message box ID update or the data update.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.getValue

import kotlinx.coroutines.flow.FlowCollector

internal class CharacteristicCollector(private val viewModel: CanViewModel) :
    FlowCollector<BluetoothCharacteristicValue> {
    override suspend fun emit(characteristicValue: BluetoothCharacteristicValue) {
        val bytes = getValue(characteristicValue.value, characteristicValue.characteristic)
        val frame = viewModel.parseFrame(bytes)
        // With no configured box this never matches, so the value goes to the data update.
        if (viewModel.configuredMsgBox?.rxFilter == characteristicValue.characteristic) {
            viewModel.updateMessageBoxId(characteristicValue)
        } else {
            viewModel.updateMessageBoxData(characteristicValue, frame)
        }
    }
}

/*
 * Routes a characteristic value by reading state. Before reading is done, the view model's general
 * processing takes it. Afterwards, the value is matched against the configured box's rx filter,
 * counter and packet characteristics, and values that match none of them are ignored.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.data.MessageBoxType
import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.getValue

internal class CharacteristicValueHandler(private val viewModel: CanViewModel) {
    suspend fun handle(value: BluetoothCharacteristicValue) {
        if (viewModel.doneReading) {
            when (value.characteristic) {
                // An rx filter change updates the box ID and then rereads the packet
                // characteristic.
                viewModel.configuredMsgBox?.rxFilter -> {
                    viewModel.updateMessageBoxId(value)
                    viewModel.configuredMsgBox?.packet?.let {
                        viewModel.readCharacteristic(it)
                    }
                }

                viewModel.configuredMsgBox?.counter -> {
                    viewModel.updateMessageBoxCounter(value)
                    // Only receive boxes have their data reset when the counter changes.
                    if (viewModel.configuredMsgBox?.mode == MessageBoxType.RECEIVE) {
                        viewModel.resetMessageBoxData(viewModel.configuredMsgBox!!)
                    }
                }

                viewModel.configuredMsgBox?.packet -> {
                    // Bytes come from the characteristic itself, not from the value's own value
                    // field.
                    val bytes = getValue(
                        value.characteristic.value,
                        value.characteristic
                    )
                    val frame = viewModel.parseFrame(bytes)
                    viewModel.updateMessageBoxData(value, frame)
                }
            }
        } else {
            viewModel.processCharacteristicData(value)
        }
    }
}

/*
 * Routes characteristic values by two hex characters of their UUID. Operation-mode data is
 * processed and then the next service characteristic is read, and three related characteristics go
 * to readCharacteristicData. In selected mode 2 the message characteristic either feeds received
 * data or rewrites the control-status descriptor, and any other characteristic is ignored.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.getValue
import kotlinx.coroutines.flow.FlowCollector

internal class CharacteristicRouter(
    private val viewModel: JpViewModel,
) : FlowCollector<BluetoothCharacteristicValue> {

    @OptIn(ExperimentalStdlibApi::class)
    override suspend fun emit(
        value: BluetoothCharacteristicValue,
    ) {
        // Characteristics are told apart by two hex digits of their UUID
        val characteristicSplit = value.characteristic.uuid.toString().substring(6, 8)
        val newData =
            getValue(
                value = value.characteristic.value,
                characteristic = value.characteristic,
            )
        when {
            characteristicSplit == "89" -> {
                viewModel.processOperationMode(value = newData)
                viewModel.readNextCharacteristic(viewModel.jpServiceCharacteristics)
            }

            characteristicSplit in listOf("8a", "8b", "8c") ->
                viewModel.readCharacteristicData(value.characteristic)

            characteristicSplit == "8d" && (viewModel.selectedMode.value == 2) -> {
                // Empty data is still processed once totalSize equals receivedSize; with empty
                // data, total 100 and received 40, the descriptor is rewritten instead.
                if (newData.toHexString().isNotEmpty() ||
                    (viewModel.totalSize == viewModel.receivedSize)
                ) {
                    viewModel.processRxMessageData(value = newData)
                } else {
                    viewModel.controlStatusCharacteristic?.let { characteristic ->
                        viewModel.writeDescriptor(characteristic)
                    }
                }
            }

            else -> {}
        }
    }
}

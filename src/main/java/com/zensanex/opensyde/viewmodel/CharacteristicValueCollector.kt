/*
 * Routes each incoming characteristic value: the node identifier characteristic updates the view
 * model's node id, and every other characteristic goes to the view model's general data handling.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.getValue

import kotlinx.coroutines.flow.FlowCollector

internal class CharacteristicValueCollector(private val viewModel: ECUViewModel) :
    FlowCollector<BluetoothCharacteristicValue> {
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // Only the first element returned by getValue is kept, in its string form.
        if (value.characteristic.uuid == Constants.nodeIdentifierInfoChar) {
            viewModel.nodeId.emit(
                getValue(
                    value.value,
                    value.characteristic
                ).first().toString()
            )
        } else {
            viewModel.processCharacteristicData(value.characteristic, value.value)
        }
    }
}

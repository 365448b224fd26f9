/*
 * Wraps a collector and forwards only values whose characteristic's service UUID equals
 * Constants.jpService; values from any other service are dropped silently.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.Constants
import kotlinx.coroutines.flow.FlowCollector

class JpServiceFilterCollector(
    private val collector: FlowCollector<BluetoothCharacteristicValue>,
) : FlowCollector<BluetoothCharacteristicValue> {

    override suspend fun emit(
        value: BluetoothCharacteristicValue,
    ) {
        if (value.characteristic.service.uuid == Constants.jpService) {
            collector.emit(value)
        }
    }
}

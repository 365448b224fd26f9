/*
 * Forwards only values from the jpService service, like JpServiceFilterCollector, but reaches the
 * service through a safe call, so a null service yields a null UUID instead of dereferencing null.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.Constants
import kotlinx.coroutines.flow.FlowCollector

class NullSafeJpServiceFilter(
    private val collector: FlowCollector<BluetoothCharacteristicValue>,
) : FlowCollector<BluetoothCharacteristicValue> {

    override suspend fun emit(
        value: BluetoothCharacteristicValue,
    ) {
        if (value.characteristic.service?.uuid == Constants.jpService) {
            collector.emit(value)
        }
    }
}

/*
 * Forwards values to the wrapped collector only while the CanViewModel is not resetting and has
 * finished reading; both flags are read on every emit, and blocked values are discarded, not
 * queued.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.FlowCollector

class ReadDoneFilterCollector(
    private val collector: FlowCollector<BluetoothCharacteristicValue>,
    private val model: CanViewModel
) : FlowCollector<BluetoothCharacteristicValue> {

    override suspend fun emit(value: BluetoothCharacteristicValue) {
        if (!model.isResetting && model.doneReading) {
            collector.emit(value)
        }
    }
}

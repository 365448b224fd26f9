/*
 * Wraps another flow of characteristic values and passes each collection through a FilterCollector
 * before values reach the caller.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BluetoothCharacteristicValueFilter(
    private val flow: Flow<BluetoothCharacteristicValue>
) : Flow<BluetoothCharacteristicValue> {
    override suspend fun collect(collector: FlowCollector<BluetoothCharacteristicValue>) {
        // The source is collected anew for each caller, and the caller's collector is wrapped in a
        // new FilterCollector every time.
        flow.collect(FilterCollector(collector))
    }
}

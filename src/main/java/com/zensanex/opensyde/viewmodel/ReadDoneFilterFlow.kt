/*
 * Wraps an upstream flow with ReadDoneFilterCollector on each collection, so downstream sees
 * values only while the given CanViewModel has finished reading and no reset is underway.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReadDoneFilterFlow(
    private val upstream: Flow<BluetoothCharacteristicValue>,
    private val model: CanViewModel
) :
    Flow<BluetoothCharacteristicValue> {
    override suspend fun collect(collector: FlowCollector<BluetoothCharacteristicValue>) {
        upstream.collect(ReadDoneFilterCollector(collector, model))
    }
}

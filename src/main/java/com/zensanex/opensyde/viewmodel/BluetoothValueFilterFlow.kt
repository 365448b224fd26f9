/*
 * Wraps an upstream flow so that each collection runs through BluetoothValueFilterCollector, which
 * lets only CAN bus monitoring service values reach the collector.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BluetoothValueFilterFlow(
    private val upstream: Flow<BluetoothCharacteristicValue>
) : Flow<BluetoothCharacteristicValue> {
    override suspend fun collect(collector: FlowCollector<BluetoothCharacteristicValue>) {
        upstream.collect(BluetoothValueFilterCollector(collector))
    }
}

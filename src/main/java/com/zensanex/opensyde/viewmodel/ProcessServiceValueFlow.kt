/*
 * Turns an upstream flow of characteristic values into one whose collectors see only hardware
 * configuration status service values.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProcessServiceValueFlow(private val flow: Flow<BluetoothCharacteristicValue>) : Flow<BluetoothCharacteristicValue> {

    override suspend fun collect(collector: FlowCollector<BluetoothCharacteristicValue>) {
        // Each collector is wrapped at collect time, so values are filtered as they pass through.
        flow.collect(ProcessServiceValueCollector(collector))
    }
}

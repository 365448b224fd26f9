/*
 * Exposes an upstream characteristic-value flow filtered through SpeedServiceValueCollector, so
 * collectors receive only values that pass its service check.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SpeedServiceValueFlow(private val flow: Flow<BluetoothCharacteristicValue>) : Flow<BluetoothCharacteristicValue> {

    override suspend fun collect(collector: FlowCollector<BluetoothCharacteristicValue>) {
        flow.collect(SpeedServiceValueCollector(collector))
    }
}

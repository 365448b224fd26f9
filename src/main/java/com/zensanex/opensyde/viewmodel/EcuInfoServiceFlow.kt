/*
 * Wraps a characteristic value flow so that each collection sees only ECU info service values, by
 * collecting the source through an EcuInfoServiceCollector.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EcuInfoServiceFlow(private val flow: Flow<BluetoothCharacteristicValue>) :
    Flow<BluetoothCharacteristicValue> {
    override suspend fun collect(collector: FlowCollector<BluetoothCharacteristicValue>) {
        flow.collect(EcuInfoServiceCollector(collector))
    }
}

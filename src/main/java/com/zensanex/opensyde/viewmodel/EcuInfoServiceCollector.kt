/*
 * Filters a characteristic value stream by service, passing to the wrapped collector only values
 * whose characteristic belongs to the ECU info service and silently dropping all others.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.Constants

import kotlinx.coroutines.flow.FlowCollector

class EcuInfoServiceCollector(private val collector: FlowCollector<BluetoothCharacteristicValue>) :
    FlowCollector<BluetoothCharacteristicValue> {
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        if (value.characteristic.service.uuid == Constants.ecuInfoService) {
            collector.emit(value)
        }
    }
}

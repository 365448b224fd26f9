/*
 * Filters Bluetooth characteristic values and passes on only those whose characteristic equals one
 * of the two bus speed characteristics that the SettingsViewModel holds when each value arrives.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.FlowCollector

class CanBusSpeedCollector(
    private val collector: FlowCollector<BluetoothCharacteristicValue>,
    private val model: SettingsViewModel,
) : FlowCollector<BluetoothCharacteristicValue> {
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        val characteristic = value.characteristic

        if (characteristic == model.canBus1SpeedCharacteristics ||
            characteristic == model.canBus2SpeedCharacteristics
        ) {
            collector.emit(value)
        }
    }
}

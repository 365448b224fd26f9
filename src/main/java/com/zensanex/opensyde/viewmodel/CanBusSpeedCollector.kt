package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.FlowCollector

class CanBusSpeedCollector<T>(
    private val collector: FlowCollector<T>,
    private val model: SettingsViewModel,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values that are not BluetoothCharacteristicValue throw ClassCastException here.
        val characteristic = (value as BluetoothCharacteristicValue).characteristic

        // Only the two CAN bus speed characteristics are forwarded; everything else is dropped.
        if (characteristic == model.canBus1SpeedCharacteristics ||
            characteristic == model.canBus2SpeedCharacteristics
        ) {
            collector.emit(value)
        }
    }
}

package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

internal class SpeedServiceValueCollector(private val collector: FlowCollector<BluetoothCharacteristicValue>) : FlowCollector<BluetoothCharacteristicValue> {

    // Forward only values whose characteristic belongs to the expected GATT service
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // This is the same service UUID as the process filter, and values from any other service
        // are dropped without error.
        if (value.characteristic.service.uuid == UUID.fromString("80310100-15a7-4d77-af22-c2926b4b2eef")) {
            collector.emit(value)
        }
    }
}

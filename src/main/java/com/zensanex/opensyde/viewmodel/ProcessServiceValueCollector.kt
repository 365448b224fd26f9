package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

internal class ProcessServiceValueCollector(private val collector: FlowCollector<BluetoothCharacteristicValue>) : FlowCollector<BluetoothCharacteristicValue> {

    // Forward only values whose characteristic belongs to the expected GATT service
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // Values from any other service are dropped without error, and the UUID is parsed again on
        // every emit.
        if (value.characteristic.service.uuid == UUID.fromString("80310100-15a7-4d77-af22-c2926b4b2eef")) {
            collector.emit(value)
        }
    }
}

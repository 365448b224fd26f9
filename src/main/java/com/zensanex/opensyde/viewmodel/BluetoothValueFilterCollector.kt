package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

class BluetoothValueFilterCollector(
    private val downstream: FlowCollector<BluetoothCharacteristicValue>
) : FlowCollector<BluetoothCharacteristicValue> {
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // Values from any other GATT service are dropped; the UUID is parsed on every emission.
        if (value.characteristic.service.uuid == UUID.fromString("80310300-15a7-4d77-af22-c2926b4b2eef")) {
            downstream.emit(value)
        }
    }
}

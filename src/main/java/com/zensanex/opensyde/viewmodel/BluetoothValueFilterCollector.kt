/*
 * Forwards each Bluetooth characteristic value to the wrapped collector only when its
 * characteristic belongs to the CAN bus monitoring service, and drops all other values.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.Constants

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

class BluetoothValueFilterCollector(
    private val downstream: FlowCollector<BluetoothCharacteristicValue>
) : FlowCollector<BluetoothCharacteristicValue> {
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // The service UUID string is parsed again for every value.
        if (value.characteristic.service.uuid == UUID.fromString(Constants.CAN_BUS_MONITORING_SERVICE_UUID)) {
            downstream.emit(value)
        }
    }
}

/*
 * Wraps a downstream flow collector so that only values from the hardware configuration status
 * service reach it; values from any other service are dropped.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.Constants

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

internal class ProcessServiceValueCollector(private val collector: FlowCollector<BluetoothCharacteristicValue>) : FlowCollector<BluetoothCharacteristicValue> {

    // Forward only values whose characteristic belongs to the expected GATT service
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // The constant is parsed into a UUID on every emit and compared by value with the UUID of
        // the characteristic's owning service.
        if (value.characteristic.service.uuid == UUID.fromString(Constants.HARDWARE_CONFIGURATION_STATUS_SERVICE_UUID)) {
            collector.emit(value)
        }
    }
}

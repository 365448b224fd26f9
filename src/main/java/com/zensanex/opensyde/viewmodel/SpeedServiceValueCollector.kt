/*
 * Wraps a downstream collector and forwards only values whose characteristic belongs to the
 * hardware configuration status service.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.Constants

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

internal class SpeedServiceValueCollector(private val collector: FlowCollector<BluetoothCharacteristicValue>) : FlowCollector<BluetoothCharacteristicValue> {

    // Forward only values whose characteristic belongs to the expected GATT service
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // The UUID check here is the same one ProcessServiceValueCollector uses, with the constant
        // parsed again for every value.
        if (value.characteristic.service.uuid == UUID.fromString(Constants.HARDWARE_CONFIGURATION_STATUS_SERVICE_UUID)) {
            collector.emit(value)
        }
    }
}

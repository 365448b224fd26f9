/*
 * Forwards a characteristic value only when the service that owns the characteristic has the CAN
 * bus monitoring service UUID; values from any other service are dropped.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.Constants
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

class ServiceUuidFilterCollector(
    private val collector: FlowCollector<BluetoothCharacteristicValue>
) : FlowCollector<BluetoothCharacteristicValue> {

    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // The constant is parsed on every emit, and UUID equality compares the numeric value, so
        // letter case in the constant string does not matter.
        if (value.characteristic.service.uuid == UUID.fromString(Constants.CAN_BUS_MONITORING_SERVICE_UUID)) {
            collector.emit(value)
        }
    }
}

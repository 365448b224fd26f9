/*
 * Applies the same service check as ServiceUuidFilterCollector to write-status callbacks: a
 * WriteStatusMonitor is forwarded only when its characteristic belongs to the CAN bus monitoring
 * service.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.utils.Constants
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

class WriteServiceUuidFilterCollector(
    private val collector: FlowCollector<WriteStatusMonitor>
) : FlowCollector<WriteStatusMonitor> {

    override suspend fun emit(value: WriteStatusMonitor) {
        if (value.characteristic.service.uuid == UUID.fromString(Constants.CAN_BUS_MONITORING_SERVICE_UUID)) {
            collector.emit(value)
        }
    }
}

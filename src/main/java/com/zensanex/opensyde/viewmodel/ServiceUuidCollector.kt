/*
 * Passes on only write statuses whose characteristic belongs to the hardware configuration status
 * service, and parses the UUID constant again for each value.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.utils.Constants
import kotlinx.coroutines.flow.FlowCollector
import java.util.UUID

class ServiceUuidCollector(
    private val collector: FlowCollector<WriteStatusMonitor>,
) : FlowCollector<WriteStatusMonitor> {
    override suspend fun emit(value: WriteStatusMonitor) {
        if (value.characteristic.service.uuid == UUID.fromString(Constants.HARDWARE_CONFIGURATION_STATUS_SERVICE_UUID)) {
            collector.emit(value)
        }
    }
}

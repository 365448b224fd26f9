package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

class WriteServiceUuidFilterCollector(
    private val collector: FlowCollector<WriteStatusMonitor>
) : FlowCollector<WriteStatusMonitor> {

    override suspend fun emit(value: WriteStatusMonitor) {
        // This is the same service UUID as ServiceUuidFilterCollector. Write callbacks from other
        // services are dropped silently.
        if (value.characteristic.service.uuid == UUID.fromString("80310300-15a7-4d77-af22-c2926b4b2eef")) {
            collector.emit(value)
        }
    }
}

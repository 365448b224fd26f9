package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import kotlinx.coroutines.flow.FlowCollector
import java.util.UUID

class ServiceUuidCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Parsed again for every value; statuses from other services are dropped.
        val canBusServiceUUID = UUID.fromString("80310100-15a7-4d77-af22-c2926b4b2eef")
        // A value that is not a WriteStatusMonitor throws ClassCastException.
        val monitor = value as WriteStatusMonitor
        if (monitor.characteristic.service.uuid == canBusServiceUUID) {
            collector.emit(value)
        }
    }
}

/*
 * Filters write status monitors by the service of their characteristic, forwarding only those from
 * the ECU info or ECU program initialization service.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.utils.Constants

import kotlinx.coroutines.flow.FlowCollector

class WriteServiceCollector(private val collector: FlowCollector<WriteStatusMonitor>) :
    FlowCollector<WriteStatusMonitor> {
    override suspend fun emit(value: WriteStatusMonitor) {
        // A new two-element list is built on each emit for this membership test.
        if (value.characteristic.service.uuid in listOf(
                Constants.ecuInfoService,
                Constants.ecuProgramInitializationService
            )
        ) {
            collector.emit(value)
        }
    }
}

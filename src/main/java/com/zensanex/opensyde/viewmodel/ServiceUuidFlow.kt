/*
 * Wraps an upstream write-status flow, so that each collection filters it through a new
 * ServiceUuidCollector.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ServiceUuidFlow(
    private val upstream: Flow<WriteStatusMonitor>,
) : Flow<WriteStatusMonitor> {
    override suspend fun collect(collector: FlowCollector<WriteStatusMonitor>) {
        upstream.collect(ServiceUuidCollector(collector))
    }
}

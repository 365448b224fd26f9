package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WriteDoneFlow(
    private val upstream: Flow<WriteStatusMonitor>,
) : Flow<WriteStatusMonitor> {
    override suspend fun collect(collector: FlowCollector<WriteStatusMonitor>) {
        // Downstream sees only finished, successful writes; failures never reach it.
        upstream.collect(WriteDoneCollector(collector))
    }
}

package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the monitors whose writing is done. */
class WriteDoneFlow(private val flow: Flow<WriteStatusMonitor>) : Flow<WriteStatusMonitor> {
    /**
     * Every collect starts a new collection of the source, so nothing is shared between
     * collectors.
     */
    override suspend fun collect(collector: FlowCollector<WriteStatusMonitor>) {
        // Downstream sees only finished, successful writes; failures never reach it.
        flow.collect(WriteDoneCollector(collector))
    }
}

package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor

import kotlinx.coroutines.flow.FlowCollector

class WriteDoneCollector(private val collector: FlowCollector<WriteStatusMonitor>) :
    FlowCollector<WriteStatusMonitor> {
    override suspend fun emit(value: WriteStatusMonitor) {
        // Monitors whose writing is not done are dropped, and none are buffered.
        if (value.isWritingDone()) {
            collector.emit(value)
        }
    }
}

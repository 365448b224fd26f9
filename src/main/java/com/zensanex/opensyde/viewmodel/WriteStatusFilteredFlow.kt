/*
 * Each collect call collects the source through a new WriteStatusFilterCollector, so the collector
 * sees only finished, successful writes in source order.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that filters successful write completions.
 */
class WriteStatusFilteredFlow(private val source: Flow<WriteStatusMonitor>) :
    Flow<WriteStatusMonitor> {
    override suspend fun collect(collector: FlowCollector<WriteStatusMonitor>) {
        source.collect(WriteStatusFilterCollector(collector))
    }
}

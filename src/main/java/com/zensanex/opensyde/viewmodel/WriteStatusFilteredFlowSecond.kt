/*
 * Works the same as WriteStatusFilteredFlow: every collect wraps the collector in a new
 * WriteStatusFilterCollector and collects the source through it.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that filters successful write completions.
 */
class WriteStatusFilteredFlowSecond(private val source: Flow<WriteStatusMonitor>) :
    Flow<WriteStatusMonitor> {
    override suspend fun collect(collector: FlowCollector<WriteStatusMonitor>) {
        source.collect(WriteStatusFilterCollector(collector))
    }
}

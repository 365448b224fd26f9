/*
 * Wraps a write status flow so that each collection receives only monitors from the two services
 * that WriteServiceCollector accepts.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WriteServiceFlow(private val flow: Flow<WriteStatusMonitor>) :
    Flow<WriteStatusMonitor> {
    override suspend fun collect(collector: FlowCollector<WriteStatusMonitor>) {
        flow.collect(WriteServiceCollector(collector))
    }
}

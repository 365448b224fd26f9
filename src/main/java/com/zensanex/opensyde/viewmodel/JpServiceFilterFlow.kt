/*
 * Each collect starts a fresh collection of the source flow through JpServiceFilterCollector, so
 * downstream collectors receive only values from the jpService service.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class JpServiceFilterFlow(
    private val source: Flow<BluetoothCharacteristicValue>,
) : Flow<BluetoothCharacteristicValue> {

    override suspend fun collect(
        collector: FlowCollector<BluetoothCharacteristicValue>,
    ) {
        source.collect(
            JpServiceFilterCollector(collector),
        )
    }
}

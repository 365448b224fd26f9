/*
 * Wraps an upstream flow so that each collection runs through PacketSuffixFilterCollector, letting
 * downstream collectors see only values whose UUID suffix passes that check.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PacketSuffixFilterFlow(
    private val upstream: Flow<BluetoothCharacteristicValue>
) : Flow<BluetoothCharacteristicValue> {
    override suspend fun collect(collector: FlowCollector<BluetoothCharacteristicValue>) {
        upstream.collect(PacketSuffixFilterCollector(collector))
    }

}

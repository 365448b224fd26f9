/*
 * Forwards a characteristic value to the wrapped collector only when characters 6 and 7
 * (zero-based) of its UUID string are listed in PACKET_UUID_SUFFIXES; all other values are
 * dropped.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.FlowCollector

class PacketSuffixFilterCollector(
    private val collector: FlowCollector<BluetoothCharacteristicValue>
) : FlowCollector<BluetoothCharacteristicValue> {

    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // For a UUID string starting "0000abcd", substring(6, 8) yields "cd".
        if (PACKET_UUID_SUFFIXES.contains(value.characteristic.uuid.toString().substring(6, 8))) {
            collector.emit(value)
        }
    }
}

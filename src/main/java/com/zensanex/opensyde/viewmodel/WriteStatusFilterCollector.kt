/*
 * Forwards a write status to the downstream collector only when its status is GATT_SUCCESS and
 * isWritingDone is set; other values are dropped without anything emitted.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGatt
import com.zensanex.opensyde.di.WriteStatusMonitor
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that filters successful write completions.
 */
class WriteStatusFilterCollector(private val downstream: FlowCollector<WriteStatusMonitor>) :
    FlowCollector<WriteStatusMonitor> {
    override suspend fun emit(value: WriteStatusMonitor) {
        if (value.status == BluetoothGatt.GATT_SUCCESS && value.isWritingDone) {
            downstream.emit(value)
        }
    }
}

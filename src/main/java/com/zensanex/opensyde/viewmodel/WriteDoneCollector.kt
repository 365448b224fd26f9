/*
 * Forwards a write status only when the write is reported done and its status equals GATT_SUCCESS;
 * unfinished or failed writes are dropped.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGatt
import com.zensanex.opensyde.di.WriteStatusMonitor
import kotlinx.coroutines.flow.FlowCollector

class WriteDoneCollector(
    private val collector: FlowCollector<WriteStatusMonitor>,
) : FlowCollector<WriteStatusMonitor> {
    override suspend fun emit(value: WriteStatusMonitor) {
        if (value.isWritingDone && value.status == BluetoothGatt.GATT_SUCCESS) {
            collector.emit(value)
        }
    }
}

package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGatt
import com.zensanex.opensyde.di.WriteStatusMonitor
import kotlinx.coroutines.flow.FlowCollector

class WriteDoneCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val monitor = value as WriteStatusMonitor
        // Both must hold: unfinished writes and any non-success status are dropped.
        if (monitor.isWritingDone && monitor.status == BluetoothGatt.GATT_SUCCESS) {
            collector.emit(value)
        }
    }
}

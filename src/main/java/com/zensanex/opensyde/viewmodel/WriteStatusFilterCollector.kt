package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGatt
import com.zensanex.opensyde.di.WriteStatusMonitor
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that filters successful write completions.
 */
class WriteStatusFilterCollector<T>(private val downstream: FlowCollector<T>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val writeStatus = value as WriteStatusMonitor

        // Both GATT_SUCCESS and isWritingDone() must hold; any other value is dropped without
        // reaching downstream.
        if (writeStatus.status == BluetoothGatt.GATT_SUCCESS && writeStatus.isWritingDone) {
            downstream.emit(value)
        }
    }
}

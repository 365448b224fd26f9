/*
 * Reports failed Bluetooth writes to the user: for a monitor whose status is not GATT_SUCCESS it
 * shows a toast naming that status, and for a successful write it does nothing.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGatt

import com.zensanex.opensyde.R
import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.utils.getStatus

internal class WriteStatusToastHandler(private val viewModel: ECUViewModel) {
    suspend operator fun invoke(monitor: WriteStatusMonitor) {
        if (monitor.status != BluetoothGatt.GATT_SUCCESS) {
            // The text comes from a string resource formatted with the status as converted by
            // getStatus.
            viewModel.showToast(
                context = viewModel.context,
                msg = viewModel.context.getString(
                    R.string.bt_write_failed_with_status,
                    monitor.status.getStatus()
                )
            )
        }
    }
}

/*
 * Returns at once on GATT success. Otherwise it marks speed auto-detection as stopped and shows a
 * toast with the status text that getStatus gives.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGatt
import com.zensanex.opensyde.R
import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.utils.getStatus

internal suspend fun handleWriteFailure(
    model: SettingsViewModel,
    monitor: WriteStatusMonitor,
) {
    if (monitor.status == BluetoothGatt.GATT_SUCCESS) return

    model.isDetectingSpeed.emit(false)

    val ctx = model.context

    model.showToast(
        ctx,
        ctx.getString(R.string.bt_write_failed_with_status, monitor.status.getStatus())
    )
}

/*
 * Reacts to a BLE write result by showing a toast through CanViewModel when the status is
 * non-zero; a zero status shows nothing.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.R
import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.utils.getStatus

/** Shows an error toast for failed BLE writes. */
internal class WriteFailureToast(private val model: CanViewModel) {

    suspend operator fun invoke(monitor: WriteStatusMonitor) {
        // The status is formatted with getStatus and inserted into the bt_write_failed_with_status
        // string resource.
        if (monitor.status != 0) {
            model.showToast(
                model.context,
                model.context.getString(
                    R.string.bt_write_failed_with_status,
                    monitor.status.getStatus()
                )
            )
        }
    }
}

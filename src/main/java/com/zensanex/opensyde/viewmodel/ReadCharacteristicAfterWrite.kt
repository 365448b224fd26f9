/*
 * Reads back the characteristic named in a write status, so the device's current value goes
 * through the read handling.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor

internal fun readCharacteristicAfterWrite(
    model: SettingsViewModel,
    monitor: WriteStatusMonitor,
) {
    model.readCharacteristic(monitor.characteristic)
}

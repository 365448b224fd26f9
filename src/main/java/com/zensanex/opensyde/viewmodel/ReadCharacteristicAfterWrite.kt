package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor

private fun readCharacteristicAfterWrite(
    model: SettingsViewModel,
    monitor: WriteStatusMonitor,
) {
    // Reads the characteristic the monitor reports, so its value is fetched.
    model.readCharacteristic(monitor.characteristic)
}

/*
 * Pairs a Bluetooth device with an optional display name and a strength value that defaults to
 * zero.
 */
package com.zensanex.opensyde.activity

import android.bluetooth.BluetoothDevice

data class BLEDevice(
    val device: BluetoothDevice, val deviceName: String? = null, val strength: Int = 0,
)

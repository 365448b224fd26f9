package com.zensanex.opensyde.di

import android.bluetooth.BluetoothGattCharacteristic

/**
 * The outcome of one characteristic write: isWritingDone is true when the GATT status was success.
 */
data class WriteStatusMonitor(
    val isWritingDone: Boolean,
    val characteristic: BluetoothGattCharacteristic,
    val status: Int
)

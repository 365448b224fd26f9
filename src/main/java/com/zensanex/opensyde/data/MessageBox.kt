/*
 * Holds one message box's settings as a mutable, serializable data class: mode, identifier,
 * length, payload, cycle time, count, extended flag and four optional Bluetooth GATT
 * characteristics.
 */
package com.zensanex.opensyde.data

import android.bluetooth.BluetoothGattCharacteristic
import com.zensanex.opensyde.R
import java.io.Serializable

// Data classes
data class MessageBox(
    val mb: String,
    var mode: MessageBoxType = MessageBoxType.OFF,
    var id: String = "",
    var dlc: Int = 0,
    var data: String = "",
    var cycleTime: String = "",
    var count: Int = 0,
    var extended: Boolean = false,
    var icon: Int = R.drawable.baseline_off_24, // Default icon
    var operationMode: BluetoothGattCharacteristic? = null,
    var rxFilter: BluetoothGattCharacteristic? = null,
    var packet: BluetoothGattCharacteristic? = null,
    var counter: BluetoothGattCharacteristic? = null
) : Serializable {
    /**
     * Overwrites any icon argument, so icon matches mode at construction; changing mode later does
     * not update it.
     */
    init {
        icon = when (mode) {
            MessageBoxType.TRANSMIT -> R.drawable.baseline_transmit_24
            MessageBoxType.RECEIVE -> R.drawable.baseline_receive_24
            MessageBoxType.OFF -> R.drawable.baseline_off_24
        }
    }
}

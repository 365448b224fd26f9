/*
 * When no value is passed, the characteristic's value at construction time is used; uuid reads
 * through to the characteristic.
 */
package com.zensanex.opensyde.di

import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID

/**
 * A characteristic with the value that came with a read, a notification or a descriptor write.
 */
data class BluetoothCharacteristicValue(
    val characteristic: BluetoothGattCharacteristic,
    val value: ByteArray? = characteristic.value
) {
    val uuid: UUID get() = characteristic.uuid
}

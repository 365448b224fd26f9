/*
 * A callable wrapper that passes a characteristic and its bytes to the view model's
 * processOperationMode and returns its result.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGattCharacteristic

internal class ProcessOperationModeRef(private val viewModel: CanViewModel) {
    suspend operator fun invoke(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) = viewModel.processOperationMode(characteristic, value)
}

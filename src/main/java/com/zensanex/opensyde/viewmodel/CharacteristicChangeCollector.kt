/*
 * Handles characteristic change events. A message-data change clears the view model's notification
 * flag and requests a read of control status. A control-status change, only in selected mode 2,
 * decodes its status byte into controlStatus and may refresh the message.
 */
package com.zensanex.opensyde.viewmodel

import android.util.Log
import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.getValue
import com.zensanex.opensyde.utils.toInt
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CharacteristicChangeCollector(
    private val viewModel: JpViewModel,
) : FlowCollector<BluetoothCharacteristicValue> {

    override suspend fun emit(
        value: BluetoothCharacteristicValue,
    ) {
        val event = value.characteristic
        if (event == viewModel.messageDataCharacteristic) {
            viewModel.isNotificationEnabled = false
            viewModel.readCharacteristic(
                viewModel.controlStatusCharacteristic!!,
            )
        } else if (event == viewModel.controlStatusCharacteristic && viewModel.selectedMode.value == 2) {
            val eventData =
                getValue(
                    value = value.value,
                    characteristic =
                        value.characteristic,
                )
            // Bits in least-significant-first order
            val statusByte =
                eventData.toInt().toString(radix = 2).padStart(
                    length = 8,
                    padChar = '0',
                ).reversed()
            Log.d(
                "JpViewModel",
                "controlStatusCharacteristic changed: ${eventData.toInt()}",
            )
            // Index 2 is bit 2: value 6 gives "110", padded to "00000110" and reversed to
            // "01100000", so index 2 is '1' and enabled is true.
            val enabled = statusByte[2].digitToInt() == 1
            viewModel.controlStatus.update {
                // Reversing back restores normal binary order, and and(3) keeps the two low bits,
                // so value 6 yields mode 2.
                it.copy(
                    enabled = enabled,
                    mode = statusByte.reversed().toInt(2).and(3),
                )
            }
            // The refresh runs only on the first read or while auto update is checked; otherwise
            // only the decoded status is stored.
            if (viewModel.isReadingFirstTime ||
                viewModel.isAutoUpdateChecked.value
            ) {
                viewModel.refreshMessage(userInitiated = false)
            }
        }
    }
}

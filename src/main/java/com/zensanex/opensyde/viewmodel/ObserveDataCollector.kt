/*
 * Advances a setup sequence in JpViewModel from write-status updates: finished address writes set
 * their flags, and a finished priority write triggers a RECEIVE operation-mode write. The finished
 * mode write then resets the flags and publishes the mode. Updates whose write is not done only
 * stop loading.
 */
package com.zensanex.opensyde.viewmodel

import android.util.Log
import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.utils.getValue
import com.zensanex.opensyde.utils.toInt
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveDataCollector<T : WriteStatusMonitor> (private val viewModel: JpViewModel) : FlowCollector<T> {
    override suspend fun emit(value: T) {

        Log.d("JpViewModel", "observeData: $value")
        if (value.isWritingDone) {
            when (value.characteristic) {
                viewModel.controlStatusCharacteristic -> {   }
                viewModel.priorityCharacteristic -> {
                    viewModel.isPrioritySet = true
                    // The mode write is started only here, so both address flags must already be
                    // true when the priority write finishes; otherwise this collector issues no
                    // mode write.
                    if (viewModel.isSourceAddressSet && viewModel.isDestinationAddressSet) {
                        viewModel.writeByteToCharacteristic(viewModel.operationModeCharacteristic, byteArrayOf(OperationMode.RECEIVE.data.toByte()))
                    }
                }
                viewModel.sourceAddressCharacteristic -> {
                    viewModel.isSourceAddressSet = true
                    viewModel.isWritingSrcAddress = false
                }
                viewModel.destinationAddressCharacteristic -> {
                    viewModel.isDestinationAddressSet = true
                    viewModel.isWritingDestAddress = false
                }
                viewModel.operationModeCharacteristic -> {
                    viewModel.updateWritingStatus(0)
                    // Clearing both flags means a later priority completion starts no mode write
                    // until both addresses are written again.
                    viewModel.isSourceAddressSet = false
                    viewModel.isDestinationAddressSet = false
                    viewModel.selectedMode.emit(getValue(value.characteristic.value, value.characteristic).toInt())
                    // Mode 2 goes on to process the characteristics, and any other mode resets the
                    // message to code 0 with empty text.
                    if (viewModel.selectedMode.value != 2) {
                        viewModel.message.emit(MessageData(0, ""))
                    } else {
                        viewModel.processCharacteristics()
                    }

                }
                else -> {}
            }

        } else {
            viewModel.isLoading.emit(false)
            return
        }
    }
}

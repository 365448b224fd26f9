/*
 * Resets the Build screen's ECU state when a retry is aimed at it, then reads the node ID again
 * and publishes that the retry has been handled.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.activity.BottomNavItem
import com.zensanex.opensyde.di.RetryState

internal class EcuRetryStateHandler(private val viewModel: ECUViewModel) {
    suspend operator fun invoke(state: RetryState) {
        // Only a pending retry aimed at the Build screen resets its state.
        if (state.retry && state.subscriber == BottomNavItem.Build.title) {
            // The request flag, the ECU data and the firmware flag are all emitted cleared before
            // readNodeId, so the new read starts from an empty screen state.
            viewModel.requestInProgress.emit(false)
            viewModel.ecuData.emit(null)
            viewModel.updatingFirmware.emit(false)
            viewModel.readNodeId()
            // Answers with retry = false, which the guard above ignores if it arrives here again.
            viewModel.bluetoothManager.retryClicked(
                RetryState(
                    retry = false,
                    subscriber = BottomNavItem.Build.title
                )
            )
        }
    }
}

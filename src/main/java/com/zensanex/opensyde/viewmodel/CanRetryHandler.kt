/*
 * Handles a retry addressed to the CAN bus monitor. It stores an empty bus network, has the view
 * model process the monitoring service again, and then publishes a retry state with retry false
 * for the same screen.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.activity.BottomNavItem
import com.zensanex.opensyde.di.RetryState

internal class CanRetryHandler(private val viewModel: CanViewModel) {
    suspend fun handle(state: RetryState) {
        // Only a retry addressed to the CAN bus monitor screen is handled.
        if (state.retry && state.subscriber == BottomNavItem.CanBusMonitor.title) {
            viewModel.prefManager.setBusNetwork("")
            viewModel.processCanBusMonitoringService()
            // Reports retry as false for this screen after the service restart.
            viewModel.bluetoothManager.retryClicked(RetryState(false, BottomNavItem.CanBusMonitor.title))
        }
    }
}

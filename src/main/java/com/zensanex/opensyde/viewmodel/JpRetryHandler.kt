/*
 * Handles a retry aimed at the J1939 monitor tab. The class implements the suspend function type,
 * so an instance can be passed wherever a suspend (RetryState) -> Unit handler is expected and can
 * be invoked directly.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.activity.BottomNavItem
import com.zensanex.opensyde.di.RetryState

internal class JpRetryHandler(
    private val viewModel: JpViewModel,
) : suspend (RetryState) -> Unit {

    override suspend fun invoke(
        state: RetryState,
    ) {
        // Only a retry aimed at the J1939 monitor tab is handled. The bus network is cleared
        // first.
        if (state.retry && state.subscriber == BottomNavItem.J1939PMonitor.title) {
            viewModel.prefManager.setBusNetwork(busNetwork = "")
            viewModel.processCharacteristics()
            // A state with retry false fails the check above, so it is not handled again.
            viewModel.manager.retryClicked(retryState = RetryState(false, BottomNavItem.J1939PMonitor.title))
            // Emitted last, only after the cleared retry state has been published.
            viewModel.isReconnected.emit(value = true)
        }
    }
}

/*
 * Restarts the Settings screen's hardware configuration reading after a retry aimed at Settings.
 * It then publishes the cleared retry state and starts the scheduler again.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.activity.BottomNavItem
import com.zensanex.opensyde.di.RetryState

/**
 * Retries triggered from other screens' titles, or with retry unset, do nothing here.
 */
internal class SettingsRetryStateHandler(private val viewModel: SettingsViewModel) {

    suspend operator fun invoke(retryState: RetryState) {
        if (retryState.retry && retryState.subscriber == BottomNavItem.Settings.title) {
            // Emptied first, so characteristics collected before the retry are not kept alongside
            // the new round.
            viewModel.hardWareConfigurationStatusCharacteristics.clear()
            viewModel.processHardwareConfigurationService(viewModel.isFromSettingsScreen)
            // Publishes retry=false for Settings; the check above ignores that state, so it does
            // not trigger again.
            viewModel.bluetoothManager.retryClicked(RetryState(false, BottomNavItem.Settings.title))
            // The scheduler starts only after the service has been processed and the retry
            // answered.
            viewModel.startScheduler()
        }
    }
}

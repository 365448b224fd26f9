/*
 * Stops the view model's scheduler when the reported count is zero; other counts are ignored.
 */
package com.zensanex.opensyde.viewmodel

internal class SchedulerStateHandler(private val viewModel: SettingsViewModel) {

    suspend operator fun invoke(count: Int) {
        if (count == 0) {
            viewModel.stopScheduler()
        }
    }
}

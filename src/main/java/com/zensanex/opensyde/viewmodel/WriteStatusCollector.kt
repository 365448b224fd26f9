/*
 * Dispatches each write status to the view model handler for its characteristic's service, with
 * ECU info writes and ECU program initialization writes going to separate handlers.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.utils.Constants

import kotlinx.coroutines.flow.FlowCollector

internal class WriteStatusCollector(private val viewModel: ECUViewModel) :
    FlowCollector<WriteStatusMonitor> {
    override suspend fun emit(value: WriteStatusMonitor) {
        // Monitors from any other service match no branch and are ignored.
        when (value.characteristic.service.uuid) {
            Constants.ecuInfoService -> {
                viewModel.handleWritingForEcuInfo(value)
            }
            Constants.ecuProgramInitializationService -> {
                viewModel.handleWritingForEcuInit(value)
            }
        }
    }
}

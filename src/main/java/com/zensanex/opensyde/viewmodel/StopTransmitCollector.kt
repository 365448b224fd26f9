/*
 * Reacts to a stream of integer states by stopping message box transmit counters through the view
 * model.
 */
package com.zensanex.opensyde.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class StopTransmitCollector(private val viewModel: CanViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Any state other than 2 stops every transmit counter
        if (value != 2) {
            // Uses whatever list messageBoxes holds at the moment each state arrives.
            viewModel.messageBoxes.value.forEach { msg ->
                viewModel.stopTransmitCounter(msg)
            }
        }
    }
}

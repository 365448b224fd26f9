/*
 * Every emitted value except 2 enables the priority, source address and destination address
 * fields, and 2 disables all three; each field state is replaced by a copy rather than changed in
 * place.
 */
package com.zensanex.opensyde.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class FilterUpdater(
    private val viewModel: JpViewModel,
) : FlowCollector<Int> {

    override suspend fun emit(
        value: Int,
    ) {
        viewModel.priority.value =
            viewModel.priority.value
                .copy(isEnabled = value != 2)
        viewModel.srcAddress.value =
            viewModel.srcAddress.value
                .copy(isEnabled = value != 2)
        viewModel.destAddress.value =
            viewModel.destAddress.value
                .copy(isEnabled = value != 2)
    }
}

/*
 * On a value of 0, sets the loading flag to false and then emits a MessageData of 0 and an empty
 * string; other values are ignored.
 */
package com.zensanex.opensyde.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class LoadingCollector(
    private val viewModel: JpViewModel,
) : FlowCollector<Int> {

    override suspend fun emit(
        value: Int,
    ) {
        if (value == 0) {
            viewModel.isLoading.emit(false)
            viewModel.message.emit(MessageData(0, ""))
        }
    }
}

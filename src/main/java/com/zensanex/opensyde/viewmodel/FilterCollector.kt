/*
 * Wraps another collector and forwards only values whose value is non-empty, in the order they
 * arrive. It suspends while the inner collector handles each one.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the values that carry data; empty or missing values are dropped.
 */
internal class FilterCollector(
    private val collector: FlowCollector<BluetoothCharacteristicValue>
) : FlowCollector<BluetoothCharacteristicValue> {
    override suspend fun emit(value: BluetoothCharacteristicValue) {
        // The == true test turns a null into false, so null and zero-length values both stop here,
        // while a one-element value passes.
        if (value.value?.isNotEmpty() == true) {
            collector.emit(value)
        }
    }
}

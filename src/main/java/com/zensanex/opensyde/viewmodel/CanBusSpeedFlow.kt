/*
 * Wraps an upstream flow of characteristic values, so that each collection runs through a new
 * CanBusSpeedCollector bound to the given SettingsViewModel.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CanBusSpeedFlow(
    private val upstream: Flow<BluetoothCharacteristicValue>,
    private val model: SettingsViewModel,
) : Flow<BluetoothCharacteristicValue> {
    override suspend fun collect(collector: FlowCollector<BluetoothCharacteristicValue>) {
        upstream.collect(CanBusSpeedCollector(collector, model))
    }
}

/*
 * Decodes a speed characteristic value and publishes it as decimal text on the CAN bus 1 or bus 2
 * speed state.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.utils.getValue

internal class SpeedValueHandler(private val viewModel: SettingsViewModel) {

    @OptIn(ExperimentalStdlibApi::class)
    suspend operator fun invoke(characteristicValue: BluetoothCharacteristicValue) {
        val valueStream = characteristicValue.value.getValue(characteristicValue.characteristic)
        // Detection is cleared before parsing, so it stays cleared even if the conversion below
        // throws.
        viewModel.isDetectingSpeed.emit(false)
        // Any characteristic other than the bus 1 one is treated as bus 2.
        if (characteristicValue.characteristic == viewModel.canBus1SpeedCharacteristics) {
            // The hex text is read as one base-16 number: "01f4" becomes 500, published as "500";
            // empty text or a value too large for an Int makes toInt throw.
            val bus1Value = valueStream.toHexString().toInt(16).toString()
            viewModel.can1Speed.emit(bus1Value)
        } else {
            val bus2Value = valueStream.toHexString().toInt(16).toString()
            viewModel.can2Speed.emit(bus2Value)
        }
    }
}

/*
 * Binds one BLEDevice to a connect callback as a no-argument function that connects to it when
 * invoked.
 */
package com.zensanex.opensyde.activity

class ConnectToDeviceAction(
    private val connectToDevice: (device: BLEDevice) -> Unit,
    private val device: BLEDevice,
) : () -> Unit {
    override fun invoke() {
        connectToDevice.invoke(device)
    }
}

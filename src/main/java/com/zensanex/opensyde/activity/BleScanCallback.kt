/*
 * Passes BLE scan events to Compose handlers: results whose device name matches go to the current
 * device-found lambda, and failures forward their error code.
 */
package com.zensanex.opensyde.activity

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import androidx.compose.runtime.State

class BleScanCallback(
    private val currentOnDeviceFound: State<((ScanResult) -> Unit)>,
    private val onScanFailed: ((Int) -> Unit)
) : ScanCallback() {
    /**
     * The State is read on every result, so a lambda replaced mid-scan still gets later devices;
     * devices with no name are dropped.
     */
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        super.onScanResult(callbackType, result)
        // Only report devices whose name contains "can" (case-insensitive)
        if (result.device?.name?.contains("can", true) == true) currentOnDeviceFound.value.invoke(result)

    }

    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        onScanFailed(errorCode)
    }

}

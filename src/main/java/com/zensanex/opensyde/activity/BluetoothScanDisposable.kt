package com.zensanex.opensyde.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class BluetoothScanDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val adapter: BluetoothAdapter,
    private val leScanCallback: ScanCallback,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition. stopScan must get the same callback instance that
     * the scan was started with. The scanner is null while Bluetooth is off, and then no scan runs.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        adapter.bluetoothLeScanner?.stopScan(leScanCallback)
    }
}

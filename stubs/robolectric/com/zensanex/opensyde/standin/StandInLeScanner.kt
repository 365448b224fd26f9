// Stand-in for the BLE scan in range of the "CAN over BT" adapter: a Robolectric shadow of
// BluetoothLeScanner that reports StandInAdapter's advertisers that match the scan's filters.
package com.zensanex.opensyde.standin

import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothLeScanner

@Implements(android.bluetooth.le.BluetoothLeScanner::class)
class StandInLeScanner : ShadowBluetoothLeScanner() {
    @Implementation
    override fun startScan(filters: MutableList<ScanFilter>?, settings: ScanSettings?, callback: ScanCallback) {
        super.startScan(filters, settings, callback)
        // A real scan keeps reporting each advertiser for as long as it advertises and follows the
        // callback type the settings ask for; here each advertiser that matches the filters is
        // reported once, always as CALLBACK_TYPE_ALL_MATCHES, whatever the settings hold.
        StandInAdapter.handler.post {
            if (!scanCallbacks.contains(callback)) return@post
            StandInAdapter.advertisers
                .filter { it.address != com.zensanex.opensyde.utils.Constants.DEVICE_ADDRESS || StandInAdapter.inRange }
                .map { it.scanResult() }
                .filter { result -> filters.isNullOrEmpty() || filters.any { it.matches(result) } }
                .forEach { callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
        }
    }

    private fun Advertiser.scanResult(): ScanResult {
        val adapter = ApplicationProvider.getApplicationContext<Application>()
            .getSystemService(BluetoothManager::class.java)!!.adapter
        val device = adapter.getRemoteDevice(address)
        name?.let { shadowOf(device).setName(it) }
        // flags, the complete name and the complete list of 128-bit service UUIDs
        var bytes = byteArrayOf(2, 0x01, 0x06)
        name?.let { bytes += byteArrayOf((it.length + 1).toByte(), 0x09) + it.toByteArray() }
        serviceUuid?.let {
            val uuid = ParcelUuid.fromString(it).uuid
            val le = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
            bytes += byteArrayOf(17, 0x07) + le
        }
        return ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi, SystemClock.elapsedRealtimeNanos())
    }
}

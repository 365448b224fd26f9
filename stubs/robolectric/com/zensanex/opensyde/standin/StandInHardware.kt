// Stand-in for the adapter's hardware configuration service (80310100): the bit rates it supports,
// the CAN bus network it uses, each bus's speed with auto detection from the traffic on its bus,
// its supply voltage and its temperature.
package com.zensanex.opensyde.standin

import android.bluetooth.BluetoothGatt
import com.zensanex.opensyde.standin.StandInAdapter.custom

object StandInHardware {
    val bitRates = listOf(125_000, 250_000, 500_000, 1_000_000)
    private const val DETECT_MILLIS = 1500L
    private const val VALUE_OUT_OF_RANGE = 5

    /** Supply voltage in mV and temperature in 1/100 °C. */
    var millivolts = 12_345
    var centidegrees = 2_345

    /** The value in count bytes, big-endian, as the adapter sends numbers. */
    fun bytes(value: Int, count: Int) = ByteArray(count) { (value shr (8 * (count - 1 - it))).toByte() }
    fun int(bytes: ByteArray) = bytes.fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) }

    fun install() {
        millivolts = 12_345
        centidegrees = 2_345
        StandInAdapter.characteristic(custom("0121")).value = bitRates.flatMap { bytes(it, 3).toList() }.toByteArray()
        StandInAdapter.characteristic(custom("0120")).apply {
            value = byteArrayOf(1)
            onWrite = { v -> if (v.size == 1 && v[0] in 0..2) { value = v; BluetoothGatt.GATT_SUCCESS } else VALUE_OUT_OF_RANGE }
        }
        speed(custom("0110"), 500_000)
        speed(custom("0118"), 250_000)
        StandInAdapter.characteristic(custom("0180")).onRead = { bytes(millivolts, 2) }
        StandInAdapter.characteristic(custom("0181")).onRead = { bytes(centidegrees, 2) }
    }

    /**
     * A bus speed: 3 bytes set it to one of the bit rates; 00 detects it from the traffic on the
     * bus (the value is empty until found, then notified); 01 stops the detection.
     */
    private fun speed(uuid: java.util.UUID, initial: Int) = StandInAdapter.characteristic(uuid).apply {
        value = bytes(initial, 3)
        var before = value
        val detect = Runnable {
            value = bytes(StandInCanBus.bitRate, 3)
            StandInAdapter.notify(uuid, value)
        }
        onWrite = { v ->
            when {
                v.size == 3 && int(v) in bitRates -> { value = v; BluetoothGatt.GATT_SUCCESS }
                v.contentEquals(byteArrayOf(0)) -> {
                    before = value
                    value = byteArrayOf()
                    StandInAdapter.handler.postDelayed(detect, DETECT_MILLIS)
                    BluetoothGatt.GATT_SUCCESS
                }
                v.contentEquals(byteArrayOf(1)) -> {
                    StandInAdapter.handler.removeCallbacks(detect)
                    if (value.isEmpty()) value = before
                    BluetoothGatt.GATT_SUCCESS
                }
                else -> VALUE_OUT_OF_RANGE
            }
        }
    }
}

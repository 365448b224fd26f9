// Stand-in for the ECUs on the adapter's CAN bus as the adapter's ECU services reach them:
// the node the adapter talks to, each node's information values, its reset, and the firmware
// upload, which it checks chunk by chunk and keeps so that it can be compared with the file.
package com.zensanex.opensyde.standin

import android.bluetooth.BluetoothGatt
import com.zensanex.opensyde.standin.StandInAdapter.custom
import com.zensanex.opensyde.utils.fletcher16
import java.io.ByteArrayOutputStream

object StandInEcu {
    class Ecu(
        val node: Int,
        val serial: ByteArray,
        val name: String,
        val articleNumber: Int,
        val articleVersion: String,
        val protocolVersion: ByteArray,
        val flashLoaderVersion: ByteArray,
        val flashLoaderProtocolVersion: ByteArray,
        var flashCount: Int,
    ) {
        var resets = 0
        /** The flash blocks of the node, each its properties 80310234..8031023B in order. */
        val blocks = mutableListOf<List<ByteArray>>()
        /** A status the node answers block requests with instead of reading them, such as 8 or 15. */
        var blockFault = 0
        /** The application last flashed, from the programming area address on. */
        var flashed = byteArrayOf()
        var flashedAddress = 0
    }

    val ecus = mutableMapOf<Int, Ecu>()
    /** The node the adapter talks to. */
    var node = 3
    private const val READY_MILLIS = 100L
    private const val GOOD = 1
    private const val INACCESSIBLE = 3
    private const val COMPLETE = 2
    private const val FAILED = 255

    private fun int(bytes: ByteArray) = StandInHardware.int(bytes)
    private fun bytes(value: Int, count: Int) = StandInHardware.bytes(value, count)

    fun install() {
        ecus.clear()
        listOf(
            Ecu(3, byteArrayOf(0x16, 0x00, 0x12, 0x34, 0x00, 0x42), "Stand-in ECU 3", 1_212_345, "A2",
                byteArrayOf(1, 0x23, 4), byteArrayOf(2, 0x10, 1), byteArrayOf(1, 0x00, 0), 12),
            Ecu(7, byteArrayOf(0x16, 0x00, 0x56, 0x78, 0x00, 0x07), "Stand-in ECU 7", 1_212_346, "B1",
                byteArrayOf(1, 0x23, 4), byteArrayOf(2, 0x11, 0), byteArrayOf(1, 0x00, 0), 3),
        ).forEach { ecus[it.node] = it }
        node = 3
        fun block(start: Int, end: Int, valid: Boolean, version: String, date: String, time: String, name: String, info: String) =
            listOf(bytes(start, 4), bytes(end, 4), byteArrayOf(if (valid) 1 else 0), version.toByteArray(),
                date.toByteArray(), time.toByteArray(), name.toByteArray(), info.toByteArray())
        ecus.getValue(3).blocks += listOf(
            block(0x08000000, 0x0800FFFF, true, "2.10", "2026-09-01", "08:00:00", "Boot Loader", "protected"),
            block(0x08010000, 0x0807FFFF, true, "1.4.0", "2026-11-02", "10:42:00", "Application", "release"),
            block(0x08080000, 0x0808FFFF, false, "0.1", "2026-11-03", "16:05:30", "Parameters", "not signed"),
        )
        information()
        programming()
        flashBlocks()
    }

    private val ecu get() = ecus[node]

    /**
     * 80310200: 00 on the control status asks the node for its information, which the adapter
     * announces with a notification of the status once the phone subscribed; 01 resets the node.
     */
    private fun information() {
        val control = StandInAdapter.characteristic(custom("0201"))
        var asked = false
        val answer = Runnable {
            asked = false
            control.value = byteArrayOf((if (ecu != null) GOOD else INACCESSIBLE).toByte())
            StandInAdapter.notify(control.uuid, control.value)
        }
        control.onWrite = { v ->
            when {
                v.contentEquals(byteArrayOf(0)) -> { asked = true; control.value = byteArrayOf(0); BluetoothGatt.GATT_SUCCESS }
                v.contentEquals(byteArrayOf(1)) -> { ecu?.let { it.resets++ }; BluetoothGatt.GATT_SUCCESS }
                else -> BluetoothGatt.GATT_WRITE_NOT_PERMITTED
            }
        }
        control.onSubscribe = { if (asked) StandInAdapter.handler.postDelayed(answer, READY_MILLIS) }
        StandInAdapter.characteristic(custom("0202")).apply {
            onRead = { byteArrayOf(node.toByte()) }
            onWrite = { v -> if (v.size == 1 && v[0] in 0..126) { node = v[0].toInt(); BluetoothGatt.GATT_SUCCESS } else 5 }
        }
        val values: Map<String, (Ecu) -> ByteArray> = mapOf(
            "0203" to { it.serial }, "0204" to { it.name.toByteArray() }, "0205" to { bytes(it.articleNumber, 4) },
            "0206" to { it.articleVersion.toByteArray() }, "0207" to { it.protocolVersion },
            "0208" to { it.flashLoaderVersion }, "0209" to { it.flashLoaderProtocolVersion }, "020a" to { bytes(it.flashCount, 2) },
        )
        values.forEach { (uuid, value) ->
            StandInAdapter.characteristic(custom(uuid)).onRead = { ecu?.let(value) ?: byteArrayOf() }
        }
    }

    /**
     * 80310210 announces the programming area (size, address, time stamp); 00 on its control
     * status opens the session. 80310220 then takes the application chunk by chunk: the data, its
     * Fletcher-16 checksum, then 00 on the control status, which reads 1 for a chunk taken, 255 for
     * one whose checksum does not match, and 2 once the whole area arrived.
     */
    private fun programming() {
        val size = StandInAdapter.characteristic(custom("0213"))
        val address = StandInAdapter.characteristic(custom("0214"))
        val received = ByteArrayOutputStream()
        var chunks = 0
        StandInAdapter.characteristic(custom("0211")).onWrite = { v ->
            if (v.contentEquals(byteArrayOf(0)) && ecu != null && size.value.size == 4) {
                received.reset()
                chunks = 0
                BluetoothGatt.GATT_SUCCESS
            } else BluetoothGatt.GATT_WRITE_NOT_PERMITTED
        }
        val data = StandInAdapter.characteristic(custom("0224"))
        val checksum = StandInAdapter.characteristic(custom("0223"))
        val control = StandInAdapter.characteristic(custom("0221"))
        StandInAdapter.characteristic(custom("0222")).onRead = { bytes(chunks, 2) }
        control.onWrite = { v ->
            val target = ecu
            control.value = byteArrayOf(
                when {
                    !v.contentEquals(byteArrayOf(0)) || target == null -> FAILED
                    data.value.fletcher16() != int(checksum.value) -> FAILED
                    else -> {
                        received.write(data.value)
                        chunks++
                        if (received.size() < int(size.value)) GOOD else {
                            target.flashed = received.toByteArray()
                            target.flashedAddress = int(address.value)
                            target.flashCount++
                            COMPLETE
                        }
                    }
                }.toByte()
            )
            BluetoothGatt.GATT_SUCCESS
        }
    }

    /**
     * 80310230: the block id, then 00 on the control status asks the node for that block; the
     * status reads 1 for a block it has (its properties then read from 80310234..8031023B) and 14
     * past its last block.
     */
    private fun flashBlocks() {
        val id = StandInAdapter.characteristic(custom("0233"))
        val control = StandInAdapter.characteristic(custom("0231"))
        id.value = byteArrayOf(0)
        control.onWrite = { v ->
            val target = ecu
            control.value = byteArrayOf(
                when {
                    !v.contentEquals(byteArrayOf(0)) || target == null -> INACCESSIBLE
                    target.blockFault != 0 -> target.blockFault
                    id.value[0] < target.blocks.size -> GOOD
                    else -> OUT_OF_RANGE
                }.toByte()
            )
            BluetoothGatt.GATT_SUCCESS
        }
        (0..7).forEach { property ->
            StandInAdapter.characteristic(custom("%04x".format(0x0234 + property))).onRead = {
                ecu?.blocks?.getOrNull(id.value[0].toInt())?.get(property) ?: byteArrayOf()
            }
        }
    }

    private const val OUT_OF_RANGE = 14
}

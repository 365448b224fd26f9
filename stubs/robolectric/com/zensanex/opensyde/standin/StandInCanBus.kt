// Stand-in for the CAN bus behind the adapter and the adapter's four message boxes on it (service
// 80310300): a box set to transmit puts its frame on the bus every cycle time, a box set to receive
// gets the frames whose id matches its filter as notifications of its packet, and its counter
// counts them. Nodes on the bus send frames of their own, whose values change over time.
package com.zensanex.opensyde.standin

import android.bluetooth.BluetoothGatt
import com.zensanex.opensyde.standin.StandInAdapter.custom
import java.util.UUID

object StandInCanBus {
    /** The bit rate of the traffic on the bus, found by the adapter's auto detection. */
    var bitRate = 250_000

    /** A frame on the bus: its id, whether the id is extended, its data. */
    data class Frame(val id: Int, val extended: Boolean, val data: ByteArray)

    /** A message box of the adapter: its mode (0 off, 1 transmit, 2 receive), filter and counter. */
    class Box(val number: Int) {
        private val first = 0x0309 + 8 * (number - 1)
        val operationMode: UUID = custom("%04x".format(first))
        val rxFilter: UUID = custom("%04x".format(first + 2))
        val packet: UUID = custom("%04x".format(first + 3))
        val counter: UUID = custom("%04x".format(first + 4))
        var mode = 0
        var count = 0
        val filter get() = StandInAdapter.characteristic(rxFilter).value
        val sending = Runnable { transmit() }

        fun receive(frame: Frame, cycleMillis: Int) {
            val f = filter
            if (mode != 2 || f.isEmpty() || (f[0].toInt() and 0x80 != 0) != frame.extended) return
            if (StandInHardware.int(f.copyOfRange(1, f.size)) != frame.id) return
            count++
            StandInAdapter.characteristic(packet).value = encode(frame, cycleMillis)
            StandInAdapter.notify(packet, StandInAdapter.characteristic(packet).value)
        }

        private fun transmit() {
            val bytes = StandInAdapter.characteristic(packet).value
            val frame = decode(bytes) ?: return
            val cycle = StandInHardware.int(bytes.copyOfRange(bytes.size - 4, bytes.size)).coerceAtLeast(10)
            count++
            StandInAdapter.notify(packet, bytes)
            put(frame, cycle, from = this)
            StandInAdapter.handler.postDelayed(sending, cycle.toLong())
        }
    }

    val boxes = (1..4).map { Box(it) }

    /** A node on the bus that sends a frame every cycle, its data made anew each time. */
    class Node(val id: Int, val extended: Boolean, val cycleMillis: Int, val data: (Int) -> ByteArray) {
        var sent = 0
        private val sending: Runnable = Runnable {
            put(Frame(id, extended, data(sent++)), cycleMillis)
            StandInAdapter.handler.postDelayed(sending, cycleMillis.toLong())
        }

        fun start() = StandInAdapter.handler.postDelayed(sending, cycleMillis.toLong())
    }

    lateinit var nodes: List<Node>

    /** The frame in the adapter's packet layout: flags, id, DLC, data, then the cycle time. */
    fun encode(frame: Frame, cycleMillis: Int): ByteArray {
        val id = StandInHardware.bytes(frame.id, if (frame.extended) 4 else 2)
        return byteArrayOf(if (frame.extended) 0x80.toByte() else 0) + id + byteArrayOf(frame.data.size.toByte()) +
            frame.data + StandInHardware.bytes(cycleMillis, 4)
    }

    fun decode(bytes: ByteArray): Frame? {
        if (bytes.size < 7) return null
        val extended = bytes[0].toInt() and 0x80 != 0
        val idBytes = if (extended) 4 else 2
        val dlc = bytes[1 + idBytes].toInt()
        if (dlc !in 0..8 || bytes.size < 2 + idBytes + dlc) return null
        // A standard id is masked to 29 bits like an extended one, so all 16 bits of its two bytes
        // count. A CAN standard id has 11 bits.
        val id = StandInHardware.int(bytes.copyOfRange(1, 1 + idBytes)) and 0x1FFFFFFF
        return Frame(id, extended, bytes.copyOfRange(2 + idBytes, 2 + idBytes + dlc))
    }

    /** Puts a frame on the bus: the boxes that receive it get it. */
    fun put(frame: Frame, cycleMillis: Int, from: Box? = null) {
        // The bit rate is never compared here: every receiving box gets the frame whatever speed
        // the adapter is set to. On a CAN bus, a controller set to a bit rate other than the
        // traffic's receives no frames.
        boxes.filter { it != from }.forEach { it.receive(frame, cycleMillis) }
        StandInJ1939.hear(frame)
    }

    fun install() {
        bitRate = 250_000
        boxes.forEach { box ->
            box.mode = 0
            box.count = 0
            StandInAdapter.characteristic(box.operationMode).apply {
                onRead = { byteArrayOf(box.mode.toByte()) }
                onWrite = { v ->
                    if (v.size == 1 && v[0] in 0..2) {
                        box.mode = v[0].toInt()
                        StandInAdapter.handler.removeCallbacks(box.sending)
                        if (box.mode == 1) StandInAdapter.handler.post(box.sending)
                        BluetoothGatt.GATT_SUCCESS
                    } else 5
                }
            }
            StandInAdapter.characteristic(box.packet).value = encode(Frame(0, false, byteArrayOf()), 0)
            StandInAdapter.characteristic(box.counter).apply {
                onRead = { StandInHardware.bytes(box.count, 4) }
                onWrite = { v -> if (v.contentEquals(byteArrayOf(0))) { box.count = 0; BluetoothGatt.GATT_SUCCESS } else 5 }
            }
            StandInAdapter.characteristic(custom("%04x".format(0x030a + 8 * (box.number - 1)))).value = byteArrayOf(0)
        }
        nodes = listOf(
            // a node sending its status: a counter and a fixed pattern
            Node(0x321, false, 200) { n -> byteArrayOf(n.toByte(), 0x5A) },
            // a joystick: sign (0x10 right, 0x20 left, 0x40 centre) and position, swinging
            Node(0x1CFF2834, true, 100) { n ->
                val position = listOf(0, 20, 40, 60, 40, 20, 0, -20, -40, -20)[n % 10]
                val sign = when { position > 0 -> 0x10; position < 0 -> 0x20; else -> 0x40 }
                byteArrayOf(0, 0, sign.toByte(), kotlin.math.abs(position).toByte(), 0, 0, 0, 0)
            },
            // a rotary position encoder: angle in 1/1000 degree (3 bytes), speed in rpm (3 bytes)
            Node(0x1CFF1011, true, 100) { n ->
                val angle = (n * 15 % 360) * 1000
                val rpm = 120_000 + 1000 * (n % 10)
                byteArrayOf((angle shr 16).toByte(), (angle shr 8).toByte(), angle.toByte(),
                    (rpm shr 16).toByte(), (rpm shr 8).toByte(), rpm.toByte())
            },
        )
        nodes.forEach { it.start() }
    }
}

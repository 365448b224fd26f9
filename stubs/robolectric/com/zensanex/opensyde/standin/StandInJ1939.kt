// Stand-in for the adapter's J1939 transport protocol monitor (service 80310380) and for two nodes
// on its CAN bus that talk over the transport protocol. The monitor keeps its operation mode (89),
// the RX filter's source (8b) and destination (8c) address and priority (8e) as written; in receive
// mode it listens to the connections on the bus, assembles each message whose addresses match the
// filter, and serves the last one on 8d chunk by chunk: a header chunk, then data chunks, each with
// its Fletcher-16 checksum, then an empty reply, after which it starts at the header again. Its
// control status (8a) tells that it is enabled and its mode, and is notified when a message is
// ready once the phone took the one before (writing 00 to it), or when the phone subscribes with one
// waiting; writing 01 to it (a checksum error) starts the message again from its header.
package com.zensanex.opensyde.standin

import android.bluetooth.BluetoothGatt
import com.zensanex.opensyde.standin.StandInAdapter.custom
import com.zensanex.opensyde.utils.fletcher16

object StandInJ1939 {
    private val mode = custom("0389")
    private val controlStatus = custom("038a")
    private val sourceAddress = custom("038b")
    private val destinationAddress = custom("038c")
    private val messageData = custom("038d")
    private val priority = custom("038e")

    /** The bytes of a chunk of the monitor's message data. */
    private const val CHUNK = 7
    private const val TP_CM = 0xEC00
    private const val TP_DT = 0xEB00
    private const val RTS = 0x10
    private const val PGN = 0xFEEC

    /** The nodes' connections: every second, 0x28 sends a message to 0x80 and then to 0x90. */
    const val SENDER = 0x28
    private const val EVERY_MILLIS = 1000L

    /** A message assembled by the monitor: its number, parameter group and data. */
    class Message(val number: Int, val pgn: Int, val data: ByteArray)

    private var sent = 0
    private var received = 0
    private var served: Message? = null
    private var latest: Message? = null
    private var cursor = 0
    /** Whether the phone took the last message that the monitor told of (00 to the status). */
    private var taken = true

    /** The message that the node sends as its n-th: a vehicle identification, 20 bytes. */
    fun payload(n: Int) = "VIN STAND-IN %06d*".format(n).toByteArray()

    /** Connections being received on the bus, by source and destination address. */
    private class Connection(val size: Int, val pgn: Int) {
        val data = ByteArray(size)
    }

    private val connections = mutableMapOf<Pair<Int, Int>, Connection>()

    private fun byte(uuid: java.util.UUID) = StandInAdapter.characteristic(uuid).value.firstOrNull()?.toInt()?.and(0xFF)

    private val sending: Runnable = Runnable {
        listOf(0x80, 0x90).forEach { send(SENDER, it, payload(++sent)) }
        StandInAdapter.handler.postDelayed(sending, EVERY_MILLIS)
    }

    /** A connection of the transport protocol: request to send, then the data transfers. */
    private fun send(source: Int, destination: Int, data: ByteArray) {
        // The data transfers go out straight after the request to send. There is no wait for the
        // destination's clear to send, and no end-of-message acknowledgement follows, though the
        // transport protocol's connection mode has the two nodes exchange both.
        val packets = (data.size + 6) / 7
        fun id(pgn: Int) = (6 shl 26) or (pgn shl 8) or (destination shl 8) or source
        StandInCanBus.put(StandInCanBus.Frame(id(TP_CM), true, byteArrayOf(RTS.toByte(), data.size.toByte(),
            (data.size shr 8).toByte(), packets.toByte(), 0xFF.toByte(), PGN.toByte(), (PGN shr 8).toByte(), 0)), 0)
        (0 until packets).forEach { p ->
            val part = data.copyOfRange(7 * p, minOf(data.size, 7 * p + 7)) + ByteArray(7) { 0xFF.toByte() }
            StandInCanBus.put(StandInCanBus.Frame(id(TP_DT), true, byteArrayOf((p + 1).toByte()) + part.copyOf(7)), 0)
        }
    }

    /** A frame on the CAN bus, which the monitor hears in receive mode. */
    fun hear(frame: StandInCanBus.Frame) {
        if (byte(mode) != 2 || !frame.extended) return
        val pf = (frame.id shr 16) and 0xFF
        val destination = (frame.id shr 8) and 0xFF
        val source = frame.id and 0xFF
        val d = frame.data.map { it.toInt() and 0xFF }
        if (pf == TP_CM shr 8 && d[0] == RTS) {
            connections[source to destination] = Connection(d[1] or (d[2] shl 8), d[5] or (d[6] shl 8) or (d[7] shl 16))
        } else if (pf == TP_DT shr 8) {
            val connection = connections[source to destination] ?: return
            val at = 7 * (d[0] - 1)
            frame.data.copyInto(connection.data, at, 1, 1 + minOf(7, connection.size - at))
            if (at + 7 >= connection.size) {
                connections.remove(source to destination)
                if (source == byte(sourceAddress) && destination == byte(destinationAddress)) ready(connection)
            }
        }
    }

    private fun ready(connection: Connection) {
        latest = Message(++received, connection.pgn, connection.data)
        if (cursor == 0) served = latest
        if (taken) StandInAdapter.notify(controlStatus, status())
        taken = false
    }

    /** Enabled (bit 2) in receive mode, and the mode in the low bits. */
    private fun status() = byteArrayOf(if (byte(mode) == 2) 0x06 else 0x00)

    private fun chunks(message: Message): List<ByteArray> {
        val data = message.data.toList().chunked(CHUNK).map { it.toByteArray() }
        val header = StandInHardware.bytes(message.number, 4) + StandInHardware.bytes(message.data.size, 2) +
            StandInHardware.bytes(message.pgn, 3) + byteArrayOf(data.size.toByte())
        return listOf(withChecksum(0, header)) + data.mapIndexed { i, bytes -> withChecksum(i + 1, bytes) }
    }

    private fun withChecksum(first: Int, bytes: ByteArray) =
        byteArrayOf(first.toByte()) + StandInHardware.bytes(bytes.fletcher16(), 2) + bytes

    fun install() {
        sent = 0
        received = 0
        served = null
        latest = null
        cursor = 0
        taken = true
        connections.clear()
        StandInAdapter.characteristic(mode).value = byteArrayOf(0)
        StandInAdapter.characteristic(sourceAddress).value = byteArrayOf(0)
        StandInAdapter.characteristic(destinationAddress).value = byteArrayOf(0)
        StandInAdapter.characteristic(priority).value = byteArrayOf(6)
        StandInAdapter.characteristic(controlStatus).apply {
            onRead = { status() }
            onWrite = { v ->
                if (v.contentEquals(byteArrayOf(1))) cursor = 0
                if (v.contentEquals(byteArrayOf(0))) taken = true
                BluetoothGatt.GATT_SUCCESS
            }
            onSubscribe = { if (!taken) StandInAdapter.notify(controlStatus, status()) }
        }
        StandInAdapter.characteristic(messageData).onRead = {
            val message = served
            if (byte(mode) != 2 || message == null) byteArrayOf()
            else {
                if (cursor == 0) served = latest
                val chunks = chunks(served!!)
                if (cursor < chunks.size) chunks[cursor++] else byteArrayOf().also { cursor = 0 }
            }
        }
        StandInAdapter.handler.postDelayed(sending, EVERY_MILLIS)
    }
}

// Stand-in for the "CAN over BT" adapter (and the ECUs on its CAN bus), a device that cannot be had
// here: its advertisement, its link and its GATT table, answered from its own state. StandInGatt
// and StandInLeScanner hook it into Robolectric's Bluetooth.
package com.zensanex.opensyde.standin

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.convert16BitTo128BitUUID
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import org.robolectric.Shadows.shadowOf

/** A characteristic of the stand-in: its value, and what a read or a write does. */
class Characteristic(val uuid: UUID, val properties: Int, var value: ByteArray = byteArrayOf()) {
    var onRead: () -> ByteArray = { value }
    var onWrite: (ByteArray) -> Int = { value = it; BluetoothGatt.GATT_SUCCESS }
    /** What the device does once the phone subscribes to its notifications. */
    var onSubscribe: () -> Unit = {}
}

class Service(val uuid: UUID, val characteristics: List<Characteristic>)

/** Another advertiser in range, for the scan: an address, a name or none, a signal strength. */
data class Advertiser(val address: String, val name: String?, val rssi: Int, val serviceUuid: String?)

object StandInAdapter {
    const val RSSI = -48
    private const val CONNECT_MILLIS = 300L
    private const val RW = PROPERTY_READ or PROPERTY_WRITE
    private const val RWN = PROPERTY_READ or PROPERTY_WRITE or PROPERTY_NOTIFY

    fun custom(short: String): UUID = UUID.fromString("8031$short-15a7-4d77-af22-c2926b4b2eef")

    lateinit var handler: Handler
        private set

    /** Whether the adapter is in range of the phone; out of range the link drops. */
    var inRange = true
        private set
    val advertisers = mutableListOf<Advertiser>()
    lateinit var services: List<Service>
        private set

    /** Links that asked to connect and are not closed; one of them is connected at a time. */
    private val clients = linkedSetOf<StandInGatt>()
    var connected: StandInGatt? = null
        private set

    init {
        reset()
    }

    fun reset() {
        handler = Handler(Looper.getMainLooper())
        inRange = true
        clients.clear()
        connected = null
        advertisers.clear()
        advertisers += Advertiser(Constants.DEVICE_ADDRESS, Constants.DEVICE_NAME, RSSI, Constants.ADVERTISING_SERVICE_UUID)
        services = listOf(deviceInformation()) + gattTable()
        StandInCanBus.install()
        StandInHardware.install()
        StandInEcu.install()
        StandInJ1939.install()
    }

    fun characteristic(uuid: UUID) = services.firstNotNullOf { s -> s.characteristics.find { it.uuid == uuid } }

    private fun deviceInformation() = Service(
        convert16BitTo128BitUUID("180A"), listOf(
            "2A29" to "Stand-in Devices", "2A24" to Constants.DEVICE_NAME, "2A25" to "SI-000142",
            "2A27" to "HW 2", "2A26" to "FW 1.4.0", "2A28" to "SW 1.4.0"
        ).map { (uuid, text) -> Characteristic(convert16BitTo128BitUUID(uuid), PROPERTY_READ, text.toByteArray()) }
    )

    /** The adapter's own services, every characteristic that the app names, in UUID order but for 0202, placed last. */
    private fun gattTable(): List<Service> {
        fun service(id: String, vararg chars: Pair<String, Int>) =
            Service(custom(id), chars.map { (uuid, props) -> Characteristic(custom(uuid), props) })
        val box = { op: Int -> (0..4).map { "%04x".format(0x0300 + op + it) to if (it == 3) RWN else RW } }
        return listOf(
            service("0100", "0110" to RWN, "0111" to PROPERTY_READ, "0118" to RWN, "0119" to PROPERTY_READ,
                "0120" to RW, "0121" to PROPERTY_READ, "0180" to PROPERTY_READ, "0181" to PROPERTY_READ),
            // the node identifier comes after the information values of the node
            service("0200", "0201" to RWN, "0203" to PROPERTY_READ, "0204" to PROPERTY_READ,
                "0205" to PROPERTY_READ, "0206" to PROPERTY_READ, "0207" to PROPERTY_READ, "0208" to PROPERTY_READ,
                "0209" to PROPERTY_READ, "020a" to PROPERTY_READ, "0202" to RW),
            service("0210", "0211" to RWN, "0212" to RW, "0213" to RW, "0214" to RW, "0215" to RW),
            service("0220", "0221" to RWN, "0222" to PROPERTY_READ, "0223" to RW, "0224" to RW),
            service("0230", "0231" to RW, "0232" to RW, "0233" to RW, "0234" to PROPERTY_READ,
                "0235" to PROPERTY_READ, "0236" to PROPERTY_READ, "0237" to PROPERTY_READ, "0238" to PROPERTY_READ,
                "0239" to PROPERTY_READ, "023a" to PROPERTY_READ, "023b" to PROPERTY_READ),
            Service(custom("0300"), (listOf(0x09, 0x11, 0x19, 0x21).flatMap(box))
                .map { (uuid, props) -> Characteristic(custom(uuid), props) }),
            service("0380", "0389" to RW, "038a" to RWN, "038b" to RW, "038c" to RW, "038d" to (PROPERTY_READ or PROPERTY_NOTIFY),
                "038e" to RW),
        )
    }

    // --- the link

    fun connect(client: StandInGatt) {
        clients += client
        if (inRange) handler.postDelayed({ establish(client) }, CONNECT_MILLIS)
    }

    private fun establish(client: StandInGatt) {
        if (!inRange || client !in clients || connected != null) return
        connected = client
        client.connectionChanged(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
    }

    fun disconnect(client: StandInGatt) {
        clients -= client
        if (connected == client) connected = null
        client.connectionChanged(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
    }

    /** The adapter goes out of range: the link drops with a supervision timeout. */
    fun dropLink() {
        inRange = false
        connected?.let {
            clients -= it
            connected = null
            it.connectionChanged(GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED)
        }
    }

    /**
     * Bluetooth of the phone is switched off: the link drops, the phone has no LE scanner (its
     * Bluetooth scanning is off too), and the system tells the apps.
     */
    fun bluetoothOff() = switchBluetooth(false)

    fun bluetoothOn() = switchBluetooth(true)

    private fun switchBluetooth(on: Boolean) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).apply {
            setEnabled(on)
            setBleScanAlwaysAvailable(on)
        }
        if (on) comeBack() else dropLink()
        // This sends one broadcast, with EXTRA_STATE only. Android first broadcasts
        // STATE_TURNING_OFF or STATE_TURNING_ON, and puts EXTRA_PREVIOUS_STATE on each broadcast.
        app.sendBroadcast(
            Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF)
        )
    }

    /** Back in range: links still asking to connect connect again. */
    fun comeBack() {
        inRange = true
        clients.forEach { connect(it) }
    }

    // --- requests of the connected link, answered one at a time in the order they came

    fun read(uuid: UUID): Pair<Int, ByteArray> =
        services.firstNotNullOfOrNull { s -> s.characteristics.find { it.uuid == uuid } }
            ?.let { BluetoothGatt.GATT_SUCCESS to it.onRead() }
            ?: (BluetoothGatt.GATT_READ_NOT_PERMITTED to byteArrayOf())

    fun write(uuid: UUID, value: ByteArray): Int =
        services.firstNotNullOfOrNull { s -> s.characteristics.find { it.uuid == uuid } }
            ?.takeIf { it.properties and PROPERTY_WRITE != 0 }
            ?.onWrite?.invoke(value)
            ?: BluetoothGatt.GATT_WRITE_NOT_PERMITTED

    /** Sends a notification of the characteristic to the connected link, if it subscribed. */
    fun notify(uuid: UUID, value: ByteArray) {
        connected?.notify(uuid, value)
    }

    private const val GATT_CONN_TIMEOUT = 8
}

/** The stand-in table in the form the app gets from discoverServices: new objects for each link. */
fun Service.toGatt() = BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).also { service ->
    characteristics.forEach {
        val characteristic = BluetoothGattCharacteristic(it.uuid, it.properties, PERMISSION_READ or PERMISSION_WRITE)
        if (it.properties and PROPERTY_NOTIFY != 0) {
            characteristic.addDescriptor(BluetoothGattDescriptor(CCCD, PERMISSION_READ or PERMISSION_WRITE))
        }
        service.addCharacteristic(characteristic)
    }
}

val CCCD: UUID = UUID.fromString(Constants.CHARACTERISTIC_CLIENT_CONFIG_UUID)

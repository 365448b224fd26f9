// Stand-in for the phone's GATT client link to the "CAN over BT" adapter: a Robolectric shadow of
// BluetoothGatt that sends the app's requests to StandInAdapter and answers them through the app's
// BluetoothGattCallback, one at a time and in order, as the platform does.
package com.zensanex.opensyde.standin

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothStatusCodes
import android.os.SystemClock
import com.zensanex.opensyde.utils.Constants
import java.util.UUID
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGatt

@Implements(BluetoothGatt::class)
class StandInGatt : ShadowBluetoothGatt() {
    @field:RealObject
    private lateinit var gatt: BluetoothGatt
    private var callback: BluetoothGattCallback? = null
    private var table: List<BluetoothGattService> = emptyList()
    /** The client configuration each characteristic was given, by UUID. */
    private val subscriptions = mutableMapOf<UUID, ByteArray>()
    private var closed = false

    private val standIn get() = gatt.device.address == Constants.DEVICE_ADDRESS
    private val linked get() = StandInAdapter.connected == this

    /**
     * Answers on the main thread after the requests before it, unless the link was closed. Each
     * answer takes a little time, as on the air: longer than a StandInUser.settle step, so the
     * screen draws a frame between two answers, as a phone does between two BLE answers.
     */
    private fun answer(block: BluetoothGattCallback.() -> Unit) {
        // Every request is queued behind the ones before it and answered in turn, whereas the
        // platform turns down a new request, with false or a busy status, while an earlier one
        // still awaits its callback.
        val at = maxOf(SystemClock.uptimeMillis(), lastAnswer) + ANSWER_MILLIS
        lastAnswer = at
        StandInAdapter.handler.postAtTime({ if (!closed) callback?.block() }, at)
    }

    private var lastAnswer = 0L

    override fun setGattCallback(callback: BluetoothGattCallback) {
        super.setGattCallback(callback)
        this.callback = callback
        if (standIn) StandInAdapter.connect(this)
    }

    internal fun connectionChanged(status: Int, state: Int) = answer { onConnectionStateChange(gatt, status, state) }

    internal fun notify(uuid: UUID, value: ByteArray) {
        val characteristic = find(uuid) ?: return
        if (subscriptions[uuid]?.contentEquals(Constants.ENABLE_NOTIFICATION_VALUE) != true) return
        answer {
            @Suppress("DEPRECATION")
            characteristic.value = value
            onCharacteristicChanged(gatt, characteristic, value)
        }
    }

    private fun find(uuid: UUID) = table.firstNotNullOfOrNull { it.getCharacteristic(uuid) }

    @Implementation
    override fun connect(): Boolean {
        if (standIn) StandInAdapter.connect(this)
        return true
    }

    @Implementation
    override fun disconnect() {
        if (standIn) StandInAdapter.disconnect(this)
    }

    @Implementation
    override fun close() {
        closed = true
        if (linked) StandInAdapter.disconnect(this)
    }

    @Implementation
    override fun requestMtu(mtu: Int): Boolean {
        if (!linked) return false
        answer { onMtuChanged(gatt, minOf(mtu, 517), BluetoothGatt.GATT_SUCCESS) }
        return true
    }

    @Implementation
    override fun discoverServices(): Boolean {
        if (!linked) return false
        table = StandInAdapter.services.map { it.toGatt() }
        answer { onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS) }
        return true
    }

    @Implementation
    override fun getServices(): List<BluetoothGattService> = table

    @Implementation
    override fun getService(uuid: UUID): BluetoothGattService? = table.find { it.uuid == uuid }

    /**
     * Only reports the link: notifications reach the app whenever the descriptor enables them,
     * whereas the platform delivers them only for characteristics this was called on with true.
     */
    @Implementation
    override fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enable: Boolean) = linked

    @Implementation
    override fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        // There is no check of the characteristic's read property, which the platform makes,
        // returning false where that property is missing.
        if (!linked) return false
        answer {
            val (status, value) = StandInAdapter.read(characteristic.uuid)
            @Suppress("DEPRECATION")
            characteristic.value = value
            onCharacteristicRead(gatt, characteristic, value, status)
        }
        return true
    }

    @Suppress("DEPRECATION")
    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        writeCharacteristic(characteristic, characteristic.value, characteristic.writeType) ==
            BluetoothStatusCodes.SUCCESS

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int {
        // There is no check of the characteristic's write properties, which the platform makes,
        // refusing a write to a characteristic without them.
        if (!linked) return BluetoothStatusCodes.ERROR_PROFILE_SERVICE_NOT_BOUND
        val written = value.copyOf()
        answer { onCharacteristicWrite(gatt, characteristic, StandInAdapter.write(characteristic.uuid, written)) }
        return BluetoothStatusCodes.SUCCESS
    }

    @Suppress("DEPRECATION")
    @Implementation
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean =
        writeDescriptor(descriptor, descriptor.value) == BluetoothStatusCodes.SUCCESS

    @Implementation
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor, value: ByteArray): Int {
        if (!linked) return BluetoothStatusCodes.ERROR_PROFILE_SERVICE_NOT_BOUND
        val written = value.copyOf()
        answer {
            subscriptions[descriptor.characteristic.uuid] = written
            onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS)
            if (written.contentEquals(Constants.ENABLE_NOTIFICATION_VALUE)) {
                StandInAdapter.characteristic(descriptor.characteristic.uuid).onSubscribe()
            }
        }
        return BluetoothStatusCodes.SUCCESS
    }

    private companion object {
        const val ANSWER_MILLIS = 20L
    }
}

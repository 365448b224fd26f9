/*
 * Wraps one Android GATT client connection and turns its callbacks into Kotlin flows for the rest
 * of the app. A connect call starts a fixed chain inside gattCallback: a successful connection
 * requests a 512-byte MTU, the MTU reply starts service discovery, and a successful discovery
 * stores the services and emits true on servicesDiscovered. Read, write, notification and
 * descriptor-write results come back the same way, and each is passed into its own flow from a
 * coroutine on an IO scope. The service getters rebuild their lists from the current gatt, so they
 * return useful data only after discovery has finished.
 */
package com.zensanex.opensyde.di

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import com.zensanex.opensyde.utils.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Held as one instance for the app, so every caller shares the same gatt client, the same services
 * list and the same flows.
 */
@Singleton
class BluetoothManager @Inject constructor(
    @ApplicationContext private val context: Context, private val adapter: BluetoothAdapter
) {

    /**
     * Null before the first connect and after disconnect; every operation here uses a safe call,
     * so a call made while it is null does nothing.
     */
    var gatt: BluetoothGatt? = null
    /**
     * Replaced here only when discovery succeeds; disconnect leaves it as it was, so getService
     * can still find services from the last connection.
     */
    var services: List<BluetoothGattService> = mutableListOf()
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * With no replay, a discovery signal sent while nobody collects is lost; the buffer of one
     * lets emit return without waiting for a slow collector.
     */
    private val _servicesDiscovered = MutableSharedFlow<Boolean>(replay = 0, extraBufferCapacity = 1)
    val servicesDiscovered: SharedFlow<Boolean> = _servicesDiscovered
    /**
     * Starts at 0, the value of BluetoothProfile.STATE_DISCONNECTED, and then holds the newState
     * of the last connection callback or the disconnect call.
     */
    private val _connectionState = MutableStateFlow(0)
    val connectionState: StateFlow<Int> = _connectionState
    /**
     * Without a buffer, each emit of a read result waits until every collector has taken it; that
     * wait happens in a launched coroutine, not on the callback thread.
     */
    private val _characteristic = MutableSharedFlow<BluetoothCharacteristicValue>()
    val characteristic: SharedFlow<BluetoothCharacteristicValue> = _characteristic
    private val _isWritingDone = MutableSharedFlow<WriteStatusMonitor>()
    val isWritingDone: SharedFlow<WriteStatusMonitor> = _isWritingDone
    private val _characteristicChanged =
        MutableSharedFlow<BluetoothCharacteristicValue>(replay = 0, extraBufferCapacity = 1)
    val characteristicChanged: SharedFlow<BluetoothCharacteristicValue> = _characteristicChanged
    /**
     * Only the latest successful descriptor write is kept, and a new collector sees it at once;
     * null until the first one.
     */
    private val _notificationChanged = MutableStateFlow<BluetoothCharacteristicValue?>(null)
    val notificationChanged: StateFlow<BluetoothCharacteristicValue?> = _notificationChanged
    /**
     * Carries only the raw status of each write, sent after the matching WriteStatusMonitor in the
     * same coroutine.
     */
    private val _writeStatus = MutableSharedFlow<Int>()
    val writeStatus = _writeStatus.asSharedFlow()
    private val _retryClicked = MutableSharedFlow<RetryState>()
    val retryClicked = _retryClicked.asSharedFlow()
    private var isMTUConfigured = false
    private val canBusMonitorServiceCharacteristics = mutableListOf<BluetoothGattCharacteristic>()
    private val ecuFlashBlockInfoServiceCharacteristics =
        mutableListOf<BluetoothGattCharacteristic>()
    private val ecuInformationServiceCharacteristics = mutableListOf<BluetoothGattCharacteristic>()
    private val ecuProgrammingInitializationServiceCharacteristics =
        mutableListOf<BluetoothGattCharacteristic>()
    private val ecuProgrammingFlashingServiceCharacteristics =
        mutableListOf<BluetoothGattCharacteristic>()
    private val jpMonitoringServiceCharacteristics = mutableListOf<BluetoothGattCharacteristic>()
    private val hardwareServiceCharacteristics = mutableListOf<BluetoothGattCharacteristic>()
    /**
     * True while the keyboard is meant to be open; only openKeyboard and closeKeyboard change it.
     */
    private val _events = MutableStateFlow<Boolean>(false)
    val events: StateFlow<Boolean> = _events

    @SuppressLint("MissingPermission")
    fun connectToDevice(address: String) {
        // autoConnect is false, so this makes one direct connection attempt. Progress is reported
        // through gattCallback, starting with onConnectionStateChange. A client left from an
        // earlier attempt is closed first, so it does not hold one of the limited GATT slots.
        gatt?.close()
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback)
    }

    @SuppressLint("MissingPermission")
    fun disconnect() {
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        // close unregisters the callback, so no disconnect callback can be relied on; the state is
        // set here directly instead.
        emitConnectionState(BluetoothProfile.STATE_DISCONNECTED)
        isMTUConfigured = false
    }

    /**
     * Searches the cached list from the last successful discovery, not the live gatt; returns null
     * if the UUID is absent or discovery has not run.
     */
    fun getService(uuid: UUID): BluetoothGattService? {
        return services.find { it.uuid == uuid }
    }

    @SuppressLint("MissingPermission")
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        // Only starts the read; the result arrives in onCharacteristicRead and is passed on
        // through the characteristic flow.
        gatt?.readCharacteristic(characteristic)
    }

    // Set at once, so the states reach the flow in the order they happen.
    private fun emitConnectionState(state: Int) {
        _connectionState.value = state
    }

    /**
     * Launched so the GATT callback thread does not wait for collectors of the characteristic
     * flow.
     */
    private fun emitCharacteristic(characteristic: BluetoothCharacteristicValue) {
        coroutineScope.launch {
            _characteristic.emit(characteristic)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private val gattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            // Every state change is published, failures included, before the status is checked.
            emitConnectionState(newState)
            // Only a successful connect starts the MTU exchange. If the peer accepts 512, each ATT
            // packet can carry up to 509 bytes of attribute value, since 3 bytes go to the ATT
            // header.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                //Initiate MTU Exchange,
                //onMTUChanged is triggered when the MTU Changes.
                gatt?.requestMtu(512)
            }
        }

        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Copied into a new list, so the cache does not share the client's list; a null
                // gatt gives an empty list.
                services = gatt?.services?.toMutableList() ?: mutableListOf()
                coroutineScope.launch {
                    _servicesDiscovered.emit(true)
                }
            } else {
                // A failed discovery emits nothing, so collectors of servicesDiscovered keep
                // waiting.
                Log.e("BluetoothManager", "Service discovery failed with status $status")
            }
        }

        // Discovery starts whatever the status is, so a refused MTU request still leads on to
        // service discovery, at the MTU already in use.
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            Log.d(
                "BluetoothManager",
                "onMtuChanged: MTU changed successfully to Size => $mtu, Status => $status"
            )

            //Discover Services, onServicesDiscovered is triggered when the services are discovered.
            gatt?.discoverServices()
        }

        @Deprecated("Deprecated in Java")
        @SuppressLint("MissingPermission")
        override fun onCharacteristicRead(
            gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic, status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            // Only successful reads reach the characteristic flow; a failed read is logged and
            // callers get no event.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(
                    "BluetoothManager",
                    "Characteristic read successful: ${characteristic.uuid} ${characteristic.value.toHexString()}"
                )
                emitCharacteristic(BluetoothCharacteristicValue(characteristic))
            } else {
                Log.e("BluetoothManager", "Characteristic read failed with status $status")
            }
        }

        // Only logs the result; nothing is emitted for descriptor reads.
        override fun onDescriptorRead(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int,
            value: ByteArray,
        ) {
            super.onDescriptorRead(gatt, descriptor, status, value)
            Log.d("BluetoothManager", "onDescriptorRead: $descriptor, $status, $value")

        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int,
        ) {
            Log.w("BluetoothManager", "onCharacteristicWrite: ${characteristic?.uuid} ${characteristic?.value?.toHexString()} $status")
            super.onCharacteristicWrite(gatt, characteristic, status)
            // The flag is true only for GATT_SUCCESS; both flows get an event for every write,
            // failed or not, and isWritingDone always comes first.
            coroutineScope.launch {
                _isWritingDone.emit(
                    WriteStatusMonitor(
                        isWritingDone = status == BluetoothGatt.GATT_SUCCESS,
                        characteristic!!,
                        status
                    )
                )
                _writeStatus.emit(status)
            }
        }

        @SuppressLint("MissingPermission")
        override fun onDescriptorWrite(
            gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            // Only successful writes are published; a failed one is logged and notificationChanged
            // keeps its old value.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(
                    "BluetoothManager", "Descriptor write successful: ${descriptor?.uuid}"
                )
                coroutineScope.launch {
                    // The value sent pairs the parent characteristic with the descriptor's value;
                    // it becomes null when the descriptor has no parent characteristic.
                    _notificationChanged.emit(
                        descriptor?.characteristic
                            ?.let { BluetoothCharacteristicValue(it, descriptor.value) }
                    )
                }
            } else {
                Log.e("BluetoothManager", "Descriptor write failed with status $status")
            }
        }

        @Deprecated(
            "Deprecated in Java",
            ReplaceWith(
                "super.onDescriptorRead(gatt, descriptor, status)",
                "android.bluetooth.BluetoothGattCallback"
            )
        )
        // Older form of the descriptor read callback; it only logs as well.
        override fun onDescriptorRead(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorRead(gatt, descriptor, status)
            Log.d("BluetoothManager", "onDescriptorRead: $descriptor, $status, ${descriptor?.value}")
        }

        @Deprecated(
            "Deprecated in Java",
            ReplaceWith(
                "super.onCharacteristicChanged(gatt, characteristic)",
                "android.bluetooth.BluetoothGattCallback"
            )
        )
        // Notifications and indications arrive here; each one goes to characteristicChanged, whose
        // buffer of one lets emit return without waiting while a collector is busy.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            // The value is taken now, before the next notification replaces it.
            val changed = BluetoothCharacteristicValue(characteristic!!, characteristic.value)
            coroutineScope.launch {
                _characteristicChanged.emit(changed)
            }
        }

    }

    /**
     * Runs discovery again on the current client; the result comes back through
     * onServicesDiscovered, just as in the connect chain.
     */
    @SuppressLint("MissingPermission")
    fun discoverServices() {
        gatt?.discoverServices()
    }

    /**
     * Each getter looks its service up on the live gatt, refills its own list and returns that
     * same list object, so a list kept by a caller changes on the next call. Without a connection
     * or before discovery, the list comes back empty.
     */
    fun getCANBusMonitorServiceCharacteristics(): List<BluetoothGattCharacteristic> {
        val canBusMonitorService =
            gatt?.getService(UUID.fromString(Constants.CAN_BUS_MONITORING_SERVICE_UUID))
        canBusMonitorServiceCharacteristics.clear()
        if (canBusMonitorServiceCharacteristics.isEmpty()) {
            canBusMonitorService?.characteristics?.forEach {
                canBusMonitorServiceCharacteristics.add(it)
            }
        }
        return canBusMonitorServiceCharacteristics
    }

    /**
     * Same rebuild as the CAN bus getter, for the service whose UUID string is in Constants.
     */
    fun getECUFlashBlockInfoServiceCharacteristics(): List<BluetoothGattCharacteristic> {
        val ecuFlashBlockInfoService =
            gatt?.getService(UUID.fromString(Constants.ECU_FLASH_BLOCK_INFO_SERVICE_UUID))
        ecuFlashBlockInfoServiceCharacteristics.clear()
        if (ecuFlashBlockInfoServiceCharacteristics.isEmpty()) {
            ecuFlashBlockInfoService?.characteristics?.forEach {
                ecuFlashBlockInfoServiceCharacteristics.add(it)
            }
        }
        return ecuFlashBlockInfoServiceCharacteristics
    }

    /**
     * Here the service UUID comes from a ready-made constant instead of being parsed from a string
     * on each call.
     */
    fun getECUInformationServiceCharacteristics(): List<BluetoothGattCharacteristic> {
        val ecuInformationService =
            gatt?.getService(Constants.ecuInfoService)
        ecuInformationServiceCharacteristics.clear()
        if (ecuInformationServiceCharacteristics.isEmpty()) {
            ecuInformationService?.characteristics?.forEach {
                ecuInformationServiceCharacteristics.add(it)
            }
        }
        return ecuInformationServiceCharacteristics
    }

    fun getECUProgrammingInitializationServiceCharacteristics(): List<BluetoothGattCharacteristic> {
        val ecuProgrammingInitializationService =
            gatt?.getService(Constants.ecuProgramInitializationService)
        ecuProgrammingInitializationServiceCharacteristics.clear()

        if (ecuProgrammingInitializationServiceCharacteristics.isEmpty()) {
            ecuProgrammingInitializationService?.characteristics?.forEach {
                ecuProgrammingInitializationServiceCharacteristics.add(it)
            }
        }
        return ecuProgrammingInitializationServiceCharacteristics
    }

    /**
     * Same rebuild again; the list is refilled from the live service each time.
     */
    fun getECUProgrammingFlashingServiceCharacteristics(): List<BluetoothGattCharacteristic> {
        val ecuProgrammingFlashingService =
            gatt?.getService(Constants.ecuProgramFlashingService)
        ecuProgrammingFlashingServiceCharacteristics.clear()

        if (ecuProgrammingFlashingServiceCharacteristics.isEmpty()) {
            ecuProgrammingFlashingService?.characteristics?.forEach {
                ecuProgrammingFlashingServiceCharacteristics.add(it)
            }
        }
        return ecuProgrammingFlashingServiceCharacteristics
    }

    fun getJPMonitoringServiceCharacteristics(): List<BluetoothGattCharacteristic> {
        // This follows the same rebuild rule as the other getters.
        val service = gatt?.getService(Constants.jpService)
        jpMonitoringServiceCharacteristics.clear()
        if (jpMonitoringServiceCharacteristics.isEmpty()) {
            jpMonitoringServiceCharacteristics.addAll(service?.characteristics ?: emptyList())
        }
        return jpMonitoringServiceCharacteristics
    }

    /**
     * The UUID string is parsed on each call, and UUID.fromString throws if the constant is not in
     * UUID form.
     */
    fun getHardWareServiceCharacteristics(): List<BluetoothGattCharacteristic> {
        val hardwareService = gatt?.getService(UUID.fromString(Constants.HARDWARE_CONFIGURATION_STATUS_SERVICE_UUID))
        hardwareServiceCharacteristics.clear()
        if(hardwareServiceCharacteristics.isEmpty()) {
            hardwareServiceCharacteristics.addAll(hardwareService?.characteristics?: emptyList())
        }
        return hardwareServiceCharacteristics
    }

    /**
     * With no buffer, the launched coroutine waits until every collector has taken the state; if
     * there are no collectors, the state is dropped.
     */
    fun retryClicked(retryState: RetryState) {
        coroutineScope.launch {
            _retryClicked.emit(retryState)
        }
    }

    // Reconnects to the last device on its own once it is in range again (autoConnect).
    @SuppressLint("MissingPermission")
    fun addDefaultDeviceToAutoConnect() {
        // Does nothing while gatt is null, for example after disconnect has cleared it.
        gatt?.connect()
    }

    fun openKeyboard() {
        coroutineScope.launch {
            // The check skips the log when the keyboard is already open; a StateFlow ignores an
            // equal value anyway.
            if (!_events.value) {
                Log.d("BluetoothManager", "openKeyboard: emitting")
                _events.emit(true)
            }
        }
    }

    fun closeKeyboard() {
        coroutineScope.launch {
            if (_events.value) {
                Log.d("BluetoothManager", "closeKeyboard: emitting false")
                _events.emit(false)
            }
        }
    }
}

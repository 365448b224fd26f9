/*
 * Reads and writes the CAN bus settings of a connected device over Bluetooth GATT and exposes them
 * as state flows for the UI. processHardwareConfigurationService looks up the hardware service's
 * characteristics and starts a read chain: bit-rate list, then bus select, then the selected bus
 * speed, then the other bus speed. processCharacteristicData handles each read result and issues
 * the next read, and isReadingFinished becomes true once both speeds are read.
 * observeCharacteristicData must be running for results, notifications and write statuses to reach
 * their handlers. A successful write is read back, and a scheduler polls voltage, then
 * temperature, every 20 seconds while no write is pending.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.zensanex.opensyde.R
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.PrefManager
import com.zensanex.opensyde.utils.getValue
import com.zensanex.opensyde.utils.toInt
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

private const val TAG = "SettingsViewModel"

@HiltViewModel
class SettingsViewModel @Inject constructor(
    internal val bluetoothManager: BluetoothManager,
    private val repository: BluetoothRepository,
    private val prefManager: PrefManager,
    @ApplicationContext internal val context: Context
) : BaseViewModel(bluetoothManager) {

    /**
     * Internal so that CanBusSpeedCollector can match notifications against it; null until
     * processHardwareConfigurationService runs, or when the device lacks the characteristic.
     */
    internal var canBus1SpeedCharacteristics: BluetoothGattCharacteristic? = null
    internal var canBus2SpeedCharacteristics: BluetoothGattCharacteristic? = null
    private var canBusBitRateListCharacteristics: BluetoothGattCharacteristic? = null
    private var canBusSelectCharacteristics: BluetoothGattCharacteristic? = null
    private var voltageCharacteristic: BluetoothGattCharacteristic? = null
    private var temperatureCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Set when a result for that bus speed arrives and cleared before a numeric speed write;
     * isReadingFinished is true only while both are set.
     */
    private var isCan1Read: Boolean = false
    private var isCan2Read = false

    private var isCan1NotificationEnabled = false
    private var isCan2NotificationEnabled = false

    /**
     * Set before each write and cleared by any write status or read result; while it is set, the
     * scheduler skips voltage polling.
     */
    private var isWriting = false

    internal var isFromSettingsScreen = false

    /**
     * Turns true after a read result once both bus speeds have been read, and a true value also
     * clears isDetectingSpeed.
     */
    val isReadingFinished = MutableStateFlow(false)
    val isDetectingSpeed = MutableStateFlow(false)

    /**
     * Holds the bus select byte as hex, e.g. byte 0x01 gives "01"; cancelAutoDetect uses it to
     * pick the bus.
     */
    val canNetwork = MutableStateFlow("")
    val can1Speed = MutableStateFlow("")
    val can2Speed = MutableStateFlow("")
    val canBusBitRateList = MutableStateFlow<List<String>>(listOf())
    val voltage = MutableStateFlow("")
    val temperature = MutableStateFlow("")

    private fun discoverService() {
        bluetoothManager.discoverServices()
    }

    /**
     * Replaced on each processHardwareConfigurationService call; readVoltageAndTemperature
     * searches it too, so it must be filled before polling starts.
     */
    internal var hardWareConfigurationStatusCharacteristics = mutableListOf<BluetoothGattCharacteristic>()
    /**
     * Finds the four CAN characteristics and starts the read chain by reading the bit-rate list;
     * if that characteristic is missing, no read starts. Results come back through the collectors
     * of observeCharacteristicData.
     */
    fun processHardwareConfigurationService(isFromSettingsScreen: Boolean = false) {
        this.isFromSettingsScreen = isFromSettingsScreen
        hardWareConfigurationStatusCharacteristics = repository.getHardWareServiceCharacteristics().toMutableList()
        canBus1SpeedCharacteristics =
            hardWareConfigurationStatusCharacteristics.find { it.uuid == UUID.fromString(Constants.CHARACTERISTIC_CAN_BUS1_SPEED_UUID) }
        canBus2SpeedCharacteristics =
            hardWareConfigurationStatusCharacteristics.find { it.uuid == UUID.fromString(Constants.CHARACTERISTIC_CAN_BUS2_SPEED_UUID) }
        canBusSelectCharacteristics =
            hardWareConfigurationStatusCharacteristics.find { it.uuid == UUID.fromString(Constants.CHARACTERISTIC_CAN_BUS_SELECT_UUID) }
        canBusBitRateListCharacteristics =
            hardWareConfigurationStatusCharacteristics.find { it.uuid == UUID.fromString(Constants.CHARACTERISTIC_CAN_BUS_BITRATE_LIST_UUID) }
                ?.also {
                    readCharacteristic(it)
                }
    }

    /**
     * Each call launches five more collectors in viewModelScope, so calling it more than once
     * handles each event more than once.
     */
    fun observeCharacteristicData() {

        viewModelScope.launch {
            bluetoothManager
                .retryClicked
                .collectLatest(SettingsRetryStateHandler(this@SettingsViewModel)::invoke)
        }

        viewModelScope.launch {
            bluetoothManager
                .connectionState
                .onEach(SchedulerStateHandler(this@SettingsViewModel)::invoke)
                .collectLatest {
                    discoverService()
                }
        }

        // isDetectingSpeed is cleared only on true, while VoltageReadHandler receives every value.
        viewModelScope.launch {
            isReadingFinished
                .collectLatest { finished ->
                    if (finished) {
                        isDetectingSpeed.value = false
                    }
                    VoltageReadHandler(this@SettingsViewModel)(finished)
                }
        }

        // Read results whose UUID ends with the shared suffix go to ProcessCharacteristicHandler;
        // collectLatest cancels a handler still running when the next result arrives.
        viewModelScope.launch {
            bluetoothManager
                .characteristic
                .filterNotNull()
                .filter { it.uuid.toString().endsWith("-15a7-4d77-af22-c2926b4b2eef") }
                .collectLatest(ProcessCharacteristicHandler(this@SettingsViewModel)::invoke)
        }

        // Notifications with the same suffix, which CanBusSpeedFlow then narrows to the two bus
        // speed characteristics.
        viewModelScope.launch {
            bluetoothManager
                .characteristicChanged
                .filterNotNull()
                .filter { it.characteristic?.uuid.toString().endsWith("-15a7-4d77-af22-c2926b4b2eef") }
                // only speed notifications from auto detection are handled here
                .let { CanBusSpeedFlow(it, this@SettingsViewModel) }
                .collectLatest(SpeedValueHandler(this@SettingsViewModel)::invoke)

        }
        // Every status from the hardware configuration service clears isWriting, failures go to
        // handleWriteFailure, and successful writes are read back so the UI shows the device's
        // value.
        viewModelScope.launch {
            ServiceUuidFlow(bluetoothManager.isWritingDone.filterNotNull())
                .onEach { isWriting = false }
                .onEach { handleWriteFailure(this@SettingsViewModel, it) }
                .filter { it.status == BluetoothGatt.GATT_SUCCESS }
                .filter { it.characteristic != null }
                .collectLatest { readCharacteristicAfterWrite(this@SettingsViewModel, it) }
        }
    }

    /**
     * Writes the descriptor of the chosen bus speed characteristic, and does nothing if that
     * characteristic was not found.
     */
    private fun enableNotification(isCan1: Boolean = true) {
        if (isCan1) {
            canBus1SpeedCharacteristics?.let { writeDescriptor(it) }
        } else {
            canBus2SpeedCharacteristics?.let { writeDescriptor(it) }
        }
    }

    /**
     * For auto-detect, enables speed notifications, waits 200 ms, then writes a single 0 byte.
     * Otherwise the number is written in three bytes, e.g. "500" is 0x0001F4, giving 00 01 F4. Any
     * canNumber other than 1 selects bus 2.
     */
    fun writeCanBusSpeed(canNumber: Int, speed: String) {
        isWriting = true
        if (speed == context.getString(R.string.auto_detect)) {
            isDetectingSpeed.value = true
            viewModelScope.launch {
                enableNotification(canNumber == 1)
                // The pause keeps the descriptor write and the value write that follows it apart.
                delay(200)
                writeByteToCharacteristic(
                    characteristic = if (canNumber == 1) canBus1SpeedCharacteristics else canBus2SpeedCharacteristics,
                    byteArray = byteArrayOf(0)
                )
            }
        } else {

            val valueInt = speed.toInt()
            // speed is sent as three bytes, most significant first
            val bytes = byteArrayOf(
                ((valueInt shr 16) and 0xFF).toByte(),
                ((valueInt shr 8) and 0xFF).toByte(),
                (valueInt and 0xFF).toByte(),
            )
            // Clearing both flags makes isReadingFinished false on the next result. The read-back
            // of the written speed then reads the other bus, and both flags are set again.
            isCan1Read = false
            isCan2Read = false
            viewModelScope.launch {
                prefManager.setBusNetwork(speed)
            }
            writeByteToCharacteristic(
                characteristic = if (canNumber == 1) canBus1SpeedCharacteristics else canBus2SpeedCharacteristics,
                byteArray = bytes
            )
        }
    }

    /**
     * Writes a single 1 byte to bus 1's speed characteristic when canNetwork parses as 1 (e.g.
     * "01"), and to bus 2's otherwise.
     */
    fun cancelAutoDetect() {
        isDetectingSpeed.value = false
        writeByteToCharacteristic(
            characteristic = if (canNetwork.value.toIntOrNull() == 1) canBus1SpeedCharacteristics else canBus2SpeedCharacteristics,
            byteArray = byteArrayOf(1)
        )
    }

    private var scheduler: ScheduledExecutorService? = null

    /**
     * Runs on its own thread every 20 seconds after a 1 second start delay. Each run does nothing
     * until both speeds are read, or while a write is pending.
     */
    fun startScheduler() {
        scheduler = Executors.newSingleThreadScheduledExecutor()
        scheduler?.scheduleWithFixedDelay({
            if (isReadingFinished.value && !isWriting) {
                readVoltageAndTemperature()
            }
        }, 1, 20, TimeUnit.SECONDS)
    }

    /**
     * After shutdown no further runs start, and a run already in progress finishes.
     */
    fun stopScheduler() {
        scheduler?.shutdown()
        scheduler = null
    }

    /**
     * Only the voltage is read here, and its result handler reads the temperature next. This is
     * also called from the scheduler thread.
     */
    fun readVoltageAndTemperature() {
        voltageCharacteristic =
            hardWareConfigurationStatusCharacteristics.find { it.uuid == UUID.fromString(Constants.CHARACTERISTIC_VOLTAGE_UUID) }
        temperatureCharacteristic =
            hardWareConfigurationStatusCharacteristics.find { it.uuid == UUID.fromString(Constants.CHARACTERISTIC_TEMPERATURE_UUID) }
        voltageCharacteristic?.let {
            readCharacteristic(it)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    internal suspend fun processCharacteristicData(
        characteristic: BluetoothGattCharacteristic?,
        cValue: ByteArray? = null
    ) {
        // getValue derives the bytes from cValue and the characteristic. The when compares the
        // characteristic with the stored fields in order, and the first equal one wins.
        val value = cValue.getValue(characteristic)
        when (characteristic) {
            canBusSelectCharacteristics -> {
                // One select byte gives two hex digits: 0x02 gives "02", which parses as 2, so bus
                // 2's speed is read. Any value other than 1 or 2 falls back to bus 1.
                val network = value.toHexString(HexFormat.UpperCase)
                prefManager.setBusNetwork(network)
                canNetwork.emit(network)
                if (network.toIntOrNull() == 1) {
                    canBus1SpeedCharacteristics?.let { readCharacteristic(it) }
                } else if (network.toIntOrNull() == 2) {
                    canBus2SpeedCharacteristics?.let { readCharacteristic(it) }
                } else {
                    canBus1SpeedCharacteristics?.let { readCharacteristic(it) }
                }
            }

            canBus1SpeedCharacteristics -> {
                isCan1Read = true
                // An empty value shows the auto-detecting text. Otherwise the bytes are read as
                // one hex number, e.g. 00 01 F4 gives 500.
                if (value.toHexString().isEmpty()) {
                    can1Speed.emit(context.getString(R.string.auto_detecting))
                } else {
                    val busSpeed = value.toHexString().toInt(16)
                    can1Speed.emit(busSpeed.toString())
                }
                // Reading the other bus only while its flag is clear keeps the two speed results
                // from triggering each other without end.
                if (!isCan2Read) {
                    canBus2SpeedCharacteristics?.let { readCharacteristic(it) }
                }
            }

            canBus2SpeedCharacteristics -> {
                isCan2Read = true
                if (value.toHexString().isEmpty()) {
                    can2Speed.emit(context.getString(R.string.auto_detecting))
                } else {
                    val busSpeed = value.toHexString().toInt(16)
                    can2Speed.emit(busSpeed.toString())
                }
                if (!isCan1Read) {
                    canBus1SpeedCharacteristics?.let { readCharacteristic(it) }
                }
            }

            canBusBitRateListCharacteristics -> {
                // each bit rate is encoded in three bytes
                val bitRateList = value.toList().chunked(3).map {
                    it.toByteArray().toHexString().toInt(16).toString()
                }.toMutableList()
                bitRateList.add(0, context.getString(R.string.auto_detect))
                canBusBitRateList.emit(bitRateList)
                canBusSelectCharacteristics?.let { readCharacteristic(it) }
            }

            voltageCharacteristic -> {
                // e.g. 12345 gives "12.345"; the decimal separator follows the default locale.
                val volts = value.toInt().toDouble() / 1000.toDouble()
                voltage.emit(String.format(Locale.getDefault(), "%.3f", volts))
                temperatureCharacteristic?.let { readCharacteristic(it) }
            }

            temperatureCharacteristic -> {
                // e.g. 2534 gives "25.34"; the temperature result starts no further read.
                val temp = value.toInt().toDouble() / 100.toDouble()
                temperature.emit(String.format(Locale.getDefault(), "%.2f", temp))
            }
        }
        // Runs after every result, including one that matches no branch, so any read also clears
        // isWriting.
        isWriting = false
        // Later voltage and temperature results emit true again, and the StateFlow drops these
        // equal repeats.
        isReadingFinished.emit(isCan1Read && isCan2Read)
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }

    /**
     * Writes the bus number as one byte, e.g. 2 gives 0x02. The read-back of the select
     * characteristic then reads that bus's speed. Nothing is written if the characteristic was not
     * found.
     */
    fun writeCanNetwork(bus: Int) {
        isWriting = true
        canBusSelectCharacteristics?.let { writeByteToCharacteristic(it, byteArrayOf(bus.toByte())) }
    }

    /**
     * Cancels viewModelScope, which stops every collector from observeCharacteristicData. The
     * scope stays cancelled, so later launches on it are cancelled at once.
     */
    fun clear() {
        viewModelScope.cancel()
    }
}

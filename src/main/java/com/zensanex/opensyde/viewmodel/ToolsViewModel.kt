package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.viewModelScope
import com.zensanex.opensyde.activity.BottomNavItem
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.di.RetryState
import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.convertIdToByteArray
import com.zensanex.opensyde.utils.getValue
import com.zensanex.opensyde.utils.toInt
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * These UUIDs share their trailing groups with the CAN bus service UUID.
 */
private const val rxFilterCharacteristicUUID = "80310323-15a7-4d77-af22-c2926b4b2eef"

private const val TAG = "ToolsViewModel"

private const val operationModeCharacteristicUUID = "80310321-15a7-4d77-af22-c2926b4b2eef"

private const val packetCharacteristicUUID = "80310324-15a7-4d77-af22-c2926b4b2eef"

@OptIn(ExperimentalStdlibApi::class)
@HiltViewModel
class ToolsViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val repository: BluetoothRepository
) : BaseViewModel(bluetoothManager) {
    /**
     * This viewModel reads the CAN bus monitor characteristics and writes the operation mode
     * and rx filter values to get the joystick or speed values.
     */


    /**
     * Starts observing incoming Bluetooth data and updates UI values.
     *
     * This collector listens for incoming characteristic changes and handles each
     * relevant event with appropriate logic (e.g. retry logic, operation mode updates,
     * writing rx filter, joystick/speedometer input handling).
     */
    private fun startCollector() {


        bluetoothCharacteristicJob = viewModelScope.launch {
            retryClicked.collectLatest { it ->
                if (it.retry &&
                    (it.subscriber == BottomNavItem.Joystick.title || it.subscriber == BottomNavItem.Compass.title)
                ) {
                    // processCharacteristic starts the collectors anew; the old ones would handle
                    // each answer a second time.
                    stopCollector()
                    processCharacteristic()

                    // Resets the retry flag so the same request is not handled again, naming the
                    // screen that is currently active.
                    bluetoothManager.retryClicked(
                        RetryState(
                            retry = false,
                            subscriber = if (isJoyStickConnected.value) BottomNavItem.Joystick.title else BottomNavItem.Compass.title
                        )
                    )
                }
            }
        }

        characteristicReadJob = viewModelScope.launch {

            /**
             * Collect the read values of the operation mode and rx filter characteristics
             */
            characteristic.filterNotNull().filter { it ->
                //allow only characteristics of the monitored service
                it.characteristic.service.uuid == UUID.fromString(Constants.CAN_BUS_MONITORING_SERVICE_UUID)
            }.collect { it ->
                val value = getValue(it.value, it.characteristic)
                when (it.characteristic.uuid) {
                    Constants.mb1OperationMode, Constants.mb2OperationMode, Constants.mb3OperationMode, Constants.mb4OperationMode -> {
                        handleOperationMode(
                            characteristic = it.characteristic.uuid,
                            operationMode = value.toInt()
                        )
                    }

                    Constants.mb1RxFilter, Constants.mb2RxFilter, Constants.mb3RxFilter, Constants.mb4RxFilter -> {
                        // The filter is written as 0x80 (-128) followed by the id, so dropping the
                        // first two hex digits leaves just the id to compare with "1CFF2834" or
                        // "1CFF1011".
                        handleRxFilter(
                            characteristic = it.characteristic.uuid,
                            filterValue = value.toHexString(HexFormat.UpperCase).drop(2)
                        )
                    }

                    else -> {}
                }
            }
        }


        isWritingDoneJob = viewModelScope.launch {
            //collect for each characteristic write process
            isWritingDone.filterNotNull().filter {
                it.isWritingDone &&
                        it.characteristic.service.uuid == UUID.fromString(Constants.CAN_BUS_MONITORING_SERVICE_UUID)
            }.collectLatest {
                handleWritingDone(it.characteristic)
            }
        }

        /**
         * Collect from characteristics whom descriptor has been already written
         */
        characteristicChangedJob = viewModelScope.launch {
            characteristicChanged.filterNotNull().filter {
                it.characteristic.service.uuid == UUID.fromString(Constants.CAN_BUS_MONITORING_SERVICE_UUID)
            }.distinctUntilChangedBy { it.value }.filter { it ->

                getValue(
                    it.value,
                    characteristic = it.characteristic
                ).toHexString(HexFormat.UpperCase).contains(
                    if (isJoyStickConnected.value)
                        "1CFF2834"
                    else "1CFF1011"
                )
            }.collectLatest { value ->
                val hex = getValue(value.value, characteristic = value.characteristic)
                // Produces one lowercase two-digit string per byte; hexToInt and toInt(radix = 16)
                // both accept lowercase.
                val array = hex.toHexString().chunked(2)
                Log.d("ToolsViewModel", "observeData: ${array.joinToString(" ")}")

                if (isJoyStickConnected.value) {
                    handleJoystickInput(array)
                } else {
                    handleSpeedometerInput(array)
                }
            }
        }
    }

    /**
     * Handles actions after writing to a characteristic is complete.
     */
    @VisibleForTesting
    internal fun handleWritingDone(characteristic: BluetoothGattCharacteristic) {
        // Matches only the stored first-bus references, so writes to any other characteristic are
        // ignored here.
        when (characteristic) {
            rxFilterCharacteristic -> {
                /**
                 * after the rx filter has been written, set the operation mode to 2
                 */
                operationModeCharacteristic?.let {

                    // The write chain for the first bus is: mode 0, then rx filter, then mode 2,
                    // then enabling notifications on the packet characteristic.
                    writeByteToCharacteristic(
                        characteristic = it,
                        byteArray = byteArrayOf(2)
                    )
                }
            }

            operationModeCharacteristic -> {
                //if destroying the joystick value return
                if (destroyMB) return
                // The cached value is the one last written, so 2 means the chain is finished and
                // any other value (0) means the filter still has to be written.
                val value = characteristic.value
                if (value.toInt() == 2) {
                    //enable notifications on the packet characteristic
                    writeDescriptor(packetCharacteristic!!)
                } else {
                    //otherwise write the rx filter
                    writeRxFilterCharacteristic()
                }
            }
        }
    }

    /**
     * Sends the RX filter value to the Bluetooth characteristic.
     */
    private fun writeRxFilterCharacteristic() {
        rxFilterCharacteristic?.let {
            writeByteToCharacteristic(
                characteristic = it,
                byteArray = byteArrayOf(-128) + (if (isJoyStickConnected.value)
                        "1CFF2834" else "1CFF1011").convertIdToByteArray(
                    isExtended = true
                )
            )
        }
    }

    /**
     * Updates the slider value from the joystick input.
     */

    private fun handleJoystickInput(hexArray: List<String>) {


        /**
         * Byte 8 selects the sign of the slider value (0x10 positive, 0x20 negative,
         * 0x40 reset to 0), byte 9 holds its amount.
         */

        if (hexArray.size > 9) {

            // 0x20 (32) negates byte 9 and 0x10 (16) keeps it positive, for example "20","05"
            // gives -5; any byte 8 other than these and 0x40 keeps the current value.
            sliderValue.intValue = when (hexArray[8].hexToInt()) {
                32 -> -hexArray[9].hexToInt()
                64 -> 0
                16 -> hexArray[9].hexToInt()
                else -> sliderValue.intValue
            }

        }
    }

    /**
     * Updates speedometer UI based on incoming CAN data.
     */
    private fun handleSpeedometerInput(hexArray: List<String>) {
        // Reads up to index 11, and the check asks for at least 13 bytes, so shorter frames leave
        // both values unchanged.
        if (hexArray.size > 12) {

            val speedString = hexArray.subList(6, 9).joinToString(separator = "")
            // Bytes 6 to 8 form one 24-bit big-endian value scaled down by 1000, for example
            // "00","03","E8" gives 1000 and then 1.0f.
            val converted = speedString.toInt(radix = 16).toFloat() / 1000
            val speedRpm = hexArray.subList(9, 12).joinToString(separator = "").toInt(radix = 16)
            progressValue.floatValue = converted
            // The division is on integers before toFloat, so the fraction is dropped: 2500 rpm
            // becomes 2.0f, not 2.5f.
            speed.floatValue = (speedRpm / 1000).toFloat()
        }
    }

    /**
     * Initializes the operation mode and filtering sequence.
     *
     * - Gets all CAN characteristics
     * - Finds the operation mode, rx filter and packet characteristics and starts reading
     */
    fun processCharacteristic() {
        // Collectors are started before the first read so the responses to the reads below reach
        // them.
        startCollector()

        // Kept as a copy, because handleOperationMode shortens this list bus by bus.
        canBusCharacteristics = repository.getCANBusMonitorServiceCharacteristics().toMutableList()

        // These three are always taken from the full list, so the write chain always targets the
        // first bus.
        operationModeCharacteristic = canBusCharacteristics.find {
            it.uuid.toString() == operationModeCharacteristicUUID
        }

        rxFilterCharacteristic = canBusCharacteristics.find {
            it.uuid.toString() == rxFilterCharacteristicUUID
        }

        packetCharacteristic = canBusCharacteristics.find {
            it.uuid.toString() == packetCharacteristicUUID
        }

        readNextCharacteristic(canBusCharacteristics)
    }

    /**
     * Stops all active Bluetooth monitoring jobs.
     */
    fun stopCollector() {
        bluetoothCharacteristicJob?.cancel()
        characteristicReadJob?.cancel()
        characteristicChangedJob?.cancel()
        isWritingDoneJob?.cancel()

        // Set to null so the next start does not see jobs that are already cancelled.
        bluetoothCharacteristicJob = null
        characteristicReadJob = null
        characteristicChangedJob = null
        isWritingDoneJob = null
    }


    private fun discoverServices() {
        bluetoothManager.discoverServices()
    }

    /**
     * Determines the next operation step based on the current operation mode.
     *
     * - Mode 2  → read associated rx filter
     * - Other modes → move to next characteristics or reset the operation mode
     */

    @VisibleForTesting
    internal fun handleOperationMode(characteristic: UUID, operationMode: Int) {
        // Mode 2 means this bus is already running, so only its filter needs checking.
        when (operationMode) {
            2 -> {
                val rxFilter = getCorrespondingRxFilter(characteristic)
                val filterCharacteristic = findCharacteristic(rxFilter)
                filterCharacteristic?.let {
                    readCharacteristic(it)
                }
            }

            else -> {
                // Change operation mode to 0 after reading
                if (canBusCharacteristics.size == 4) {
                    operationModeCharacteristic?.let {
                        writeByteToCharacteristic(
                            characteristic = it,
                            byteArray = byteArrayOf(0)
                        )
                    }
                } else {
                    // Move to next CAN bus
                    canBusCharacteristics = canBusCharacteristics.drop(4).toMutableList()
                    readNextCharacteristic(canBusCharacteristics)
                }
            }
        }
    }

    /**
     * Evaluates the RX filter value and continues flow accordingly.
     *
     * - If filter matches expected value → write descriptor (enable notifications)
     * - Otherwise set the operation mode to 0
     */

    @VisibleForTesting
    internal fun handleRxFilter(characteristic: UUID, filterValue: String) {
        // On a match, notifications are enabled on that bus's packet characteristic. Otherwise
        // mode 0 is written, and its write-done event leads to the rx filter being written.
        if (filterValue == if (isJoyStickConnected.value) "1CFF2834"
            else "1CFF1011"
        ) {

            val correspondingPacket = getCorrespondingPacket(characteristic)
            val packetCharacteristic = findCharacteristic(correspondingPacket)
            packetCharacteristic?.let { writeDescriptor(it) }
        } else operationModeCharacteristic?.let {
            writeByteToCharacteristic(
                characteristic = it,
                byteArray = byteArrayOf(0)
            )
        }
    }

    /**
     * Maps an operation mode characteristic UUID to its corresponding RX filter UUID.
     */

    @VisibleForTesting
    private fun getCorrespondingRxFilter(operationModeCharacteristicUUID: UUID): UUID? {
        // Unknown UUIDs give null, and findCharacteristic then finds nothing, so the caller does
        // nothing.
        return when (operationModeCharacteristicUUID) {
            Constants.mb1OperationMode -> Constants.mb1RxFilter
            Constants.mb2OperationMode -> Constants.mb2RxFilter
            Constants.mb3OperationMode -> Constants.mb3RxFilter
            Constants.mb4OperationMode -> Constants.mb4RxFilter
            else -> null
        }
    }

    /**
     * Maps an RX filter UUID to its corresponding packet characteristic UUID.
     */
    @VisibleForTesting
    private fun getCorrespondingPacket(rxFilterUUID: UUID): UUID? {
        return when (rxFilterUUID) {
            Constants.mb1RxFilter -> Constants.mb1Packet
            Constants.mb2RxFilter -> Constants.mb2Packet
            Constants.mb3RxFilter -> Constants.mb3Packet
            Constants.mb4RxFilter -> Constants.mb4Packet
            else -> null
        }
    }

    /**
     * Finds a BLE characteristic by UUID from the current CAN list.
     */
    @VisibleForTesting
    private fun findCharacteristic(uuid: UUID?): BluetoothGattCharacteristic? {
        // Only searches what is left after drop(4), so characteristics of buses already passed can
        // no longer be found.
        return canBusCharacteristics.find { it.uuid == uuid }
    }

    /**
     * destroyMB -> when set, the sequence stops after the operation mode has been written
     */
    @VisibleForTesting
    private var destroyMB = false

    private var canBusCharacteristics: MutableList<BluetoothGattCharacteristic> = mutableListOf()

    private var bluetoothCharacteristicJob: Job? = null
    private var characteristicReadJob: Job? = null
    private var characteristicChangedJob: Job? = null
    private var isWritingDoneJob: Job? = null


    private var operationModeCharacteristic: BluetoothGattCharacteristic? = null
    private var rxFilterCharacteristic: BluetoothGattCharacteristic? = null
    private var packetCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Emits when a characteristic write has finished.
     */
    private val isWritingDone: SharedFlow<WriteStatusMonitor> = repository.isWritingDone

    /**
     * Retry requests; a retry for the joystick or compass screen restarts the characteristic processing.
     */

    private val retryClicked: SharedFlow<RetryState> = bluetoothManager.retryClicked

    //characteristic values read from the device

    private val characteristic = bluetoothManager.characteristic

    /**
     * When the observed messages has actually been changed.
     */
    private val characteristicChanged = repository.characteristicChanged

    var sliderValue: MutableIntState = mutableIntStateOf(0)


    var progressValue = mutableFloatStateOf(0f)

    var speed = mutableFloatStateOf(0f)

    /**
     * Starts as true, so the joystick id is used until this is set to false.
     */
    var isJoyStickConnected: MutableStateFlow<Boolean> = MutableStateFlow(true)

}

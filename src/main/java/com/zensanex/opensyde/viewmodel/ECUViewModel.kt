/*
 * Reads and changes ECU information and starts a firmware update over Bluetooth GATT. Reads of the
 * information service become CharacteristicData in ecuData, and reading continues through the
 * queued characteristics. handleWritingForEcuInfo and handleWritingForEcuInit answer each finished
 * write with the next: node ID, then control status 0, then notifications; or size, address,
 * timestamp, then control status, whose completion makes updateFirmwareByFlashing hand the parsed
 * hex file to a WorkManager worker and follow its progress. requestInProgress, updatingFirmware,
 * progress, status and showDialog are the state the UI reads.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo.State as WorkState
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.gson.Gson
import com.zensanex.opensyde.R
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.HexFile
import com.zensanex.opensyde.utils.currentTimeMillisToProgramTimeStamp
import com.zensanex.opensyde.utils.getSizeOfHexFile
import com.zensanex.opensyde.utils.getValue
import com.zensanex.opensyde.utils.hexStringToByteArray
import com.zensanex.opensyde.utils.name
import com.zensanex.opensyde.utils.toBestRepresentation
import com.zensanex.opensyde.utils.toByteArray
import com.zensanex.opensyde.utils.toInt
import com.zensanex.opensyde.utils.toSerialNumberString
import com.zensanex.opensyde.utils.toVersionString
import com.zensanex.opensyde.worker.FirmwareWorkManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach

private const val TAG = "ECUViewModel"

/**
 * Format remaining time in seconds to a human-readable format
 * @param remainingMillis Remaining time in seconds
 * @return Formatted string, e.g., "1 min 50s left"
 */
fun formatRemainingTime(remainingMillis: Float): String {
    if (remainingMillis <= 0) return ""
    // Whole units are truncated: 119.9 gives 1 minute and 59 seconds, "1 min 59s left".
    val minutes = (remainingMillis / 60).toInt()
    val seconds = (remainingMillis % 60).toInt()
    return when {
        minutes == 0 -> "${seconds}s left"
        else -> "$minutes min ${seconds}s left"
    }
}

@HiltViewModel
class ECUViewModel @Inject constructor(
    internal val bluetoothManager: BluetoothManager,
    private val repository: BluetoothRepository,
    @ApplicationContext val context: Context
) : BaseViewModel(bluetoothManager) {
    private val isWritingDone = repository.isWritingDone
    private val retryClicked = bluetoothManager.retryClicked
    private val characteristicChanged = repository.characteristicChanged
    /**
     * True from a completed node ID write until control status 0 completes; while set,
     * characteristicChanged values are ignored.
     */
    internal var isWritingNodeId = false
    /**
     * Read queue for the information service; processECUInformationService, resetECU, writeNodeId
     * and readNodeId each reload it in full.
     */
    internal var ecuInfoCharacteristics = mutableListOf<BluetoothGattCharacteristic>()
    /**
     * Set by enableECUProgrammingInitializationService; handleWritingForEcuInit and
     * cancelProgramming look characteristics up in it.
     */
    internal var ecuProgramInitializationCharacteristics = mutableListOf<BluetoothGattCharacteristic>()

    /**
     * Parsed firmware file; its size and address feed the init writes, and it is serialized to
     * JSON for the worker.
     */
    private var hexFile: HexFile? = null
    private var job: Job? = null
    private var packetSequence: Int = 0
    private var currentSendPacketIndex = 0
    private var currentPacket: ByteArray? = null

    val ecuData = MutableStateFlow<CharacteristicData?>(null)
    val requestInProgress = MutableStateFlow(false)
    val updatingFirmware = MutableStateFlow(false)
    val showDialog = MutableStateFlow(WorkInfo())
    val timeTaken = MutableStateFlow("")
    val progress = MutableStateFlow(0.0f)
    val nodeId = MutableStateFlow("")
    /**
     * The list is changed in place during an update, so collectors only see a change when a new
     * list is emitted.
     */
    val status = MutableStateFlow(mutableListOf<String>())
    val remainingTime = MutableStateFlow("")

    init {
        observeCharacteristicData()
    }

    private fun observeCharacteristicData() {
        // job holds only this collector; cancelUpdate cancels it.
        job = viewModelScope.launch {
            bluetoothManager.characteristic.filterNotNull()
                .filter { it.characteristic.service.uuid == Constants.ecuInfoService }
                .collect(CharacteristicValueCollector(this@ECUViewModel))
        }

        // A retry for this screen reads the node id again and clears any update or request state.
        viewModelScope.launch {
            retryClicked.collectLatest(EcuRetryStateHandler(this@ECUViewModel)::invoke)
        }

        viewModelScope.launch {
            // Every write completion is ignored while firmware is updating. The rest are routed by
            // the service of the written characteristic; only a completed write to
            // controlStatusInitChar gets past the last filter and starts flashing.
            WriteServiceFlow(isWritingDone.filterNotNull()).filter { !updatingFirmware.value }
                .onEach(WriteStatusToastHandler(this@ECUViewModel)::invoke)
                .onEach(WriteStatusCollector(this@ECUViewModel)::emit).filter { it.characteristic.uuid == Constants.controlStatusInitChar }.collect {
                // The initialization sequence is complete, the flashing itself runs in a worker
                updatingFirmware.value = true
                // Launched apart because updateFirmwareByFlashing suspends while it collects the
                // work state, which would otherwise hold up this collector.
                viewModelScope.launch { updateFirmwareByFlashing() }
            }
        }

        viewModelScope.launch {
            // collectLatest cancels a processCharacteristicData still running when the next change
            // arrives.
            characteristicChanged.filterNotNull().filter { !isWritingNodeId }.collectLatest { value ->
                processCharacteristicData(value.characteristic, value.value)
            }
        }
    }

    /**
     * Answers a finished write in the information service. For control status, the value decides:
     * 0 ends the node ID phase and subscribes for notifications, anything else shows the reset
     * toast and calls writeDescriptor with false. After a node ID write, control status is written
     * 0.
     */
    internal fun handleWritingForEcuInfo(writeStatus: WriteStatusMonitor) {
        when (writeStatus.characteristic.uuid) {
            Constants.controlStatusInfoChar -> {
                val value = writeStatus.characteristic.value.toInt()
                when (value) {
                    0 -> {
                        isWritingNodeId = false
                        subscribeForNotifications(writeStatus.characteristic)
                    }

                    else -> {
                        Toast.makeText(
                            context,
                            context.getString(R.string.ecu_has_been_reset_and_is_now_operational),
                            Toast.LENGTH_LONG
                        ).show()
                        writeDescriptor(writeStatus.characteristic, false)
                    }
                }
            }

            Constants.nodeIdentifierInfoChar -> {
                // first throws NoSuchElementException if ecuInfoCharacteristics has no control
                // status characteristic.
                val controlStatusInfoChar =
                    ecuInfoCharacteristics.first { it.uuid == Constants.controlStatusInfoChar }
                isWritingNodeId = true
                writeByteToCharacteristic(controlStatusInfoChar, byteArrayOf(0x00))
            }
        }
    }

    /**
     * Advances the programming setup by one write per completed write: size, then address, then
     * timestamp, then control status 0, then notifications on control status. A characteristic
     * missing from the list ends the chain quietly, except at the last step, where first throws.
     */
    internal fun handleWritingForEcuInit(writeStatus: WriteStatusMonitor) {
        when (writeStatus.characteristic.uuid) {
            Constants.programAreaSizeInitChar -> {
                ecuProgramInitializationCharacteristics.firstOrNull { it.uuid == Constants.programAreaAddressInitChar }
                    ?.let {
                        // A null hexFile or address sends an empty array.
                        writeByteToCharacteristic(it, hexFile?.address?.hexStringToByteArray() ?: byteArrayOf())
                    }
            }

            Constants.programAreaAddressInitChar -> {
                ecuProgramInitializationCharacteristics.firstOrNull { it.uuid == Constants.programTimeStampInitChar }
                    ?.let {
                        writeByteToCharacteristic(
                            it, currentTimeMillisToProgramTimeStamp()
                        )
                    }
            }

            Constants.programTimeStampInitChar -> {
                ecuProgramInitializationCharacteristics.firstOrNull { it.uuid == Constants.controlStatusInitChar }
                    ?.let { writeByteToCharacteristic(it, byteArrayOf(0x00)) }
            }

            Constants.controlStatusInitChar -> {
                val controlStatusInitChar =
                    ecuProgramInitializationCharacteristics.first { it.uuid == Constants.controlStatusInitChar }
                subscribeForNotifications(controlStatusInitChar)
            }
        }
    }

    private fun subscribeForNotifications(characteristic: BluetoothGattCharacteristic) {
        writeDescriptor(characteristic)
    }

    /**
     * Starts reading ECU information by writing 0 to control status. Without that characteristic
     * nothing is written and requestInProgress is left as it was.
     */
    fun processECUInformationService() {
        ecuInfoCharacteristics =
            repository.getECUInformationServiceCharacteristics().toMutableList()
        val controlStatusInfoChar =
            ecuInfoCharacteristics.find { it.uuid == Constants.controlStatusInfoChar } ?: return
        requestInProgress.value = true
        writeByteToCharacteristic(controlStatusInfoChar, byteArrayOf(0x00))
    }

    /**
     * Writes 0x01 where processECUInformationService writes 0x00, and clears ecuData at once so no
     * old reading stays shown.
     */
    fun resetECU() {
        ecuInfoCharacteristics = repository.getECUInformationServiceCharacteristics().toMutableList()
        val controlStatusInfoChar =
            ecuInfoCharacteristics.find { it.uuid == Constants.controlStatusInfoChar } ?: return
        writeByteToCharacteristic(controlStatusInfoChar, byteArrayOf(0x01))
        ecuData.value = null
    }

    /**
     * Turns one reading into a named, formatted CharacteristicData; readings from other services
     * are dropped after formatting. Once ecuInfoCharacteristics is empty, readNodeId refills it
     * and reads the node identifier; otherwise the next queued characteristic is read.
     */
    internal suspend fun processCharacteristicData(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray? = null
    ) {
        val name = characteristic.uuid.name(context = context)
        val data = CharacteristicData(name, getFormattedValue(name, getValue(value, characteristic)))
        if (characteristic.service.uuid != Constants.ecuInfoService) return
        // The ECU answered, so the "Waiting for ECU to respond" overlay goes.
        requestInProgress.value = false
        ecuData.emit(data)
        if (ecuInfoCharacteristics.isEmpty()) readNodeId()
        else readNextCharacteristic(ecuInfoCharacteristics)
    }

    private fun discoverService() {
        bluetoothManager.discoverServices()
    }

    /**
     * Shows the new ID at once and writes it as one byte; toByte keeps the low 8 bits, so 300 is
     * sent as 44. Without a node identifier characteristic nothing is written.
     */
    fun writeNodeId(id: Int) {
        nodeId.value = id.toString()
        viewModelScope.launch {
            requestInProgress.emit(true)
        }
        ecuInfoCharacteristics =
            repository.getECUInformationServiceCharacteristics().toMutableList()
        val nodeIdChar =
            ecuInfoCharacteristics.find { it.uuid == Constants.nodeIdentifierInfoChar }
                ?: return
        writeByteToCharacteristic(nodeIdChar, byteArrayOf(id.toByte()))
    }

    /**
     * Parses the hex file and starts the programming chain with the size write. A null parse
     * result passes the validity check and writes an empty size array; first throws if the size
     * characteristic is missing.
     */
    fun enableECUProgrammingInitializationService(fileContent: String) {
        viewModelScope.launch {
            requestInProgress.emit(true)
        }
        job?.start()
        hexFile = fileContent.getSizeOfHexFile()
        if (hexFile?.isValidFile == false) {
            showToast(
                context,
                context.getString(R.string.invalid_file_please_select_a_valid_file)
            )
            viewModelScope.launch {
                requestInProgress.emit(false)
            }
            return
        }
        ecuProgramInitializationCharacteristics =
            repository.getECUProgrammingInitializationServiceCharacteristics().toMutableList()
        val characteristic =
            ecuProgramInitializationCharacteristics.first { it.uuid == Constants.programAreaSizeInitChar }
        writeByteToCharacteristic(characteristic, hexFile?.size?.toByteArray() ?: byteArrayOf())
    }

    /**
     * WorkManager input data is size-limited, so the hex file goes to the worker as a JSON file in
     * the cache directory and only its path is passed. REPLACE cancels any earlier firmwareUpdate
     * work before this one runs.
     */
    internal suspend fun updateFirmwareByFlashing() {
        val cacheFile = File(context.cacheDir, "firmware.json")
        val jsonString = Gson().toJson(hexFile)
        cacheFile.writeText(jsonString)
        val inputData = workDataOf("file" to cacheFile.absolutePath)
        val workRequest = OneTimeWorkRequestBuilder<FirmwareWorkManager>()
            .setInputData(inputData)
            .build()

        WorkManager.getInstance(context)
            .beginUniqueWork("firmwareUpdate", ExistingWorkPolicy.REPLACE, workRequest)
            .enqueue()

        val startTime = System.currentTimeMillis()
        var endTime = 0L
        var remainingTime = 0.0f
        // Adds the entry that each work update below replaces.
        status.value.add(ECUStatus.IN_PROGRESS.value)
        WorkManager.getInstance(context).getWorkInfoByIdFlow(workRequest.id)
            .collect { workInfo ->
                when {
                    workInfo != null && workInfo.state == WorkState.RUNNING -> {
                        // The worker must publish progress under the "progress" key, as a fraction
                        // of 1; a missing value reads as 0. The estimate below works in percent.
                        val progressValue = workInfo.progress.getFloat("progress", 0.0f) * 100
                        // progress holds the fraction again, 0 to 1, for the UI.
                        progress.value = progressValue / 100
                        val currentTime = System.currentTimeMillis()
                        endTime = currentTime
                        // At exactly 25 percent the estimate is elapsed seconds times 60, e.g.
                        // 10000 ms gives 600 s. Otherwise elapsed time is scaled to 100 percent
                        // and itself subtracted: 30000 ms at 50 percent gives (60000 - 30000) /
                        // 1000 = 30 s.
                        val estRemainingTime = if (progressValue == 25.0f) {
                            ((currentTime - startTime) * 60) / 1000
                        } else {
                            val elapsedTime = currentTime - startTime
                            ((elapsedTime * 100 / progressValue) - elapsedTime) / 1000
                        }
                        remainingTime = estRemainingTime.toFloat()
                        this.remainingTime.value = formatRemainingTime(remainingTime)
                        // This rewrites an enum property shared by every instance in the process;
                        // the status list below shows this text.
                        ECUStatus.IN_PROGRESS.value = context.getString(
                            R.string.progress_time_elapsed_s,
                            progressValue, estRemainingTime
                        )
                    }

                    workInfo != null && workInfo.state == WorkState.SUCCEEDED -> {
                        // The worker reports its duration under the "timeTaken" output key;
                        // without it the text is empty.
                        timeTaken.value = workInfo.outputData.getString("timeTaken") ?: ""
                        ECUStatus.COMPLETED.value =
                            context.getString(R.string.completed_successfully_s, timeTaken.value)
                        showDialog.value = WorkInfo(true, ECUStatus.COMPLETED.value)
                        this.remainingTime.value = context.getString(R.string.remaining_time, remainingTime)
                        updatingFirmware.value = false
                        requestInProgress.value = false
                        ecuData.value = null
                        // Writes 1 to control status through resetECU once flashing has succeeded.
                        resetECU()
                    }

                    workInfo != null && workInfo.state == WorkState.FAILED -> {
                        ECUStatus.FAILED.value = context.getString(R.string.failed_please_retry)
                        showDialog.value = WorkInfo(true, ECUStatus.FAILED.value)
                        updatingFirmware.value = false
                        requestInProgress.value = false
                        ecuData.value = null
                        bluetoothManager.addDefaultDeviceToAutoConnect()
                    }

                    // Cancellation only clears the FAILED text; no other state changes.
                    workInfo?.state == WorkState.CANCELLED -> {
                        ECUStatus.FAILED.value = ""
                    }
                }
                // The last entry becomes the current IN_PROGRESS text. A copy is emitted because
                // StateFlow skips a value equal to the current one, and the changed list still
                // equals itself.
                val statusValue = status.value
                statusValue.removeAt(status.value.lastIndex)
                statusValue.add(ECUStatus.IN_PROGRESS.value)
                status.emit(statusValue.toMutableList())
            }
    }

    private fun cancelUpdate() {
        currentPacket = null
        currentSendPacketIndex = 0
        packetSequence = 0
        viewModelScope.launch {
            updatingFirmware.emit(false)
            job?.cancel("Stopping Firmware Update")
            ecuData.emit(null)
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancelUpdate()
    }

    fun clearStatus() {
        viewModelScope.launch {
            progress.emit(0.0f)
            status.emit(mutableListOf())
            showDialog.emit( WorkInfo(showDialog = false))
        }
    }

    /**
     * Clears the waiting state and calls writeDescriptor with false on the init control status, if
     * it is known.
     */
    fun cancelProgramming() {
        requestInProgress.value = false
        val characteristic =
            ecuProgramInitializationCharacteristics.find { it.uuid == Constants.controlStatusInitChar }
        characteristic?.let { writeDescriptor(it, false) }
    }

    /**
     * Reloads the information list before reading the node identifier; returns quietly without
     * that characteristic.
     */
    fun readNodeId() {
        ecuInfoCharacteristics =
            repository.getECUInformationServiceCharacteristics().toMutableList()
        val nodeIdChar =
            ecuInfoCharacteristics.find { it.uuid == Constants.nodeIdentifierInfoChar }
                ?: return
        readCharacteristic(nodeIdChar)
    }

    /**
     * characteristic is the display name from name(), compared with localized strings, so
     * formatting follows the app's resources; unmatched names stay as lowercase hex.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun getFormattedValue(characteristic: String, value: ByteArray): String {
        var returnString = value.toHexString()
        when (characteristic) {
            context.getString(R.string.name) -> returnString = value.toBestRepresentation()
            context.getString(R.string.fl_sw_version), context.getString(R.string.fl_protocol_version), context.getString(
                R.string.protocol_version
            ) -> returnString = value.toVersionString()

            // Flash count reads the hex text as a number: "0a" gives "10", while "ffffffff"
            // exceeds Int and stays hex.
            context.getString(R.string.flash_count) -> returnString =
                returnString.toIntOrNull(16)?.toString() ?: return returnString

            context.getString(R.string.serial_number) -> returnString = value.toSerialNumberString()
            context.getString(R.string.art_number) -> returnString = value.toInt().toString()
            context.getString(R.string.art_version) -> returnString = value.decodeToString()
        }
        return returnString
    }
}

/*
 * Runs a firmware update as a WorkManager coroutine job: it loads chunked firmware from a JSON
 * file named in the input data and sends it chunk by chunk over the BLE characteristics of the ECU
 * programming flashing service. Each chunk goes through a fixed chain driven by write
 * confirmations: the data write, then a checksum of that chunk, then a zero byte to control, then
 * a read of the control status. The status read back decides whether to advance, resend, finish or
 * fail, and a sequence read triggered by control notifications can also advance or resend. The
 * chunk index, current chunk, result and done flag are shared by the collectors on the IO scope,
 * and doWork polls that flag until a collector or a failed write sets it.
 */
package com.zensanex.opensyde.worker

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.gson.Gson
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.HexFile
import com.zensanex.opensyde.utils.fletcher16
import com.zensanex.opensyde.utils.getTimeInMinutes
import com.zensanex.opensyde.utils.makeNotification
import com.zensanex.opensyde.utils.toByteArray2Bytes
import com.zensanex.opensyde.utils.toInt
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull

/**
 * Assisted injection supplies the context and parameters from WorkManager; the repository and
 * manager come from the graph and provide the flows and the GATT connection.
 */
class FirmwareWorkManager @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    val repository: BluetoothRepository,
    private val manager: BluetoothManager
) :
    CoroutineWorker(appContext, params) {

    /**
     * Write confirmations; each confirmed write on the flashing service moves the chain one step
     * in handleWritingForEcuFlash.
     */
    private val isWritingDone = repository.isWritingDone
    /**
     * Notification events; those for the control characteristic start a read of the packet
     * sequence.
     */
    private val notificationChanged = repository.notificationChanged
    private val characteristicChanged = repository.characteristicChanged
    /**
     * Every collector runs in this scope, and the scope is cancelled once the device reports
     * success or failure, or else when doWork ends.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Filled by startFirmwareUpdate; each of the four characteristics below is picked from it by
     * UUID.
     */
    private var ecuProgramFlashingCharacteristics = mutableListOf<BluetoothGattCharacteristic>()
    private var packetDataFlashChar: BluetoothGattCharacteristic? = null
    private var packetChecksumFlashChar: BluetoothGattCharacteristic? = null
    private var packetControlFlashChar: BluetoothGattCharacteristic? = null
    private var packetSequenceFlashChar: BluetoothGattCharacteristic? = null
    private var hexFile: HexFile? = null
    /**
     * Denominator for progress, the size of flattenedRecords; the default of 1 applies when the
     * file or its records are null.
     */
    private var totalRecords = 1
    /**
     * Returned by doWork; set by the collectors or by a failed write just before isWorkDone is
     * set.
     */
    private var workResult = Result.success()
    /**
     * Index into byteArrayChunks of the chunk being sent; it grows only on a status of 1 or a
     * changed packet sequence.
     */
    private var currentSendPacketIndex = 0
    /**
     * Kept after its data write so its checksum can be computed once that write is confirmed.
     */
    private var currentPacket: ByteArray? = null
    private var firmwareUpdateStartTime = 0L
    private var firmwareUpdateEndTime = 0L
    private val progress = MutableStateFlow(0f)
    private var isNotificationEnabledForCtrl = false
    /**
     * Last sequence value read; a new read equal to it resends the current chunk instead of
     * advancing.
     */
    private var packetSequence = 0
    /**
     * Polled by doWork; setting it is what lets doWork return workResult.
     */
    private var isWorkDone = false

    override suspend fun doWork(): Result {
        // The collectors stop with the work, whether it ends, fails or is cancelled.
        currentCoroutineContext()[Job]?.invokeOnCompletion { coroutineScope.cancel() }
        // Reset before the collectors start so a rerun of this worker begins at the first chunk.
        currentSendPacketIndex = 0
        currentPacket = null
        // Collectors start first so the answers to the first write are not missed.
        observeCharacteristicData()
        val filePath = inputData.getString("file") ?: ""
        val content = File(filePath).readText()
        // The JSON content is mapped to HexFile, whose chunks and records drive the whole update.
        hexFile = Gson().fromJson(content, HexFile::class.java)
        startFirmwareUpdate()
        // Once the flag is set, doWork can take up to 3000 ms to notice it and return.
        while (!isWorkDone) {
            delay(3000) // poll until the update has finished
        }
        return workResult
    }

    private suspend fun startFirmwareUpdate() {
        // Takes chunk 0, since the index was just reset in doWork.
        currentPacket = hexFile?.byteArrayChunks?.get(currentSendPacketIndex)
        firmwareUpdateStartTime = System.currentTimeMillis()

        // characteristics of the ECU programming flashing service
        ecuProgramFlashingCharacteristics =
            repository.getECUProgrammingFlashingServiceCharacteristics().toMutableList()

        // first throws if the service lacks any of these four UUIDs, so all four must be present
        // before anything is written.
        packetDataFlashChar =
            ecuProgramFlashingCharacteristics.first { it.uuid == Constants.programDataFlashCharUUID }
        packetChecksumFlashChar =
            ecuProgramFlashingCharacteristics.first { it.uuid == Constants.programChecksumFlashCharUUID }

        packetControlFlashChar =
            ecuProgramFlashingCharacteristics.first { it.uuid == Constants.programControlFlashCharUUID }
        packetSequenceFlashChar =
            ecuProgramFlashingCharacteristics.first { it.uuid == Constants.programPacketSequenceUUID }

        // Progress is measured against this record count while the index counts chunks;
        // writeNextPacket caps the ratio at 1.
        totalRecords = hexFile?.flattenedRecords?.size ?: 1
        progress.emit((currentSendPacketIndex / totalRecords.toFloat()))
        // Only the first data write is made here; every later write follows from confirmations and
        // reads in the collectors.
        writeByteToCharacteristic(packetDataFlashChar, currentPacket ?: byteArrayOf())
    }

    private suspend fun writeNextPacket() {
        // getOrNull returns null past the last chunk, which switches from writing to reading the
        // final status.
        val byteArray = hexFile?.byteArrayChunks?.getOrNull(currentSendPacketIndex)
        // Example: index 5 of 20 records gives 0.25, shown as 25 in the notification.
        progress.emit((currentSendPacketIndex / totalRecords.toFloat()).coerceAtMost(1f))
        if (byteArray == null) {
            // no packet left: read the control status after a short delay
            delay(100)
            readStatus()
            return
        }

        currentPacket = byteArray
        // Writing the chunk at an unchanged index resends it; this is how the retry branches
        // repeat a chunk.
        writeByteToCharacteristic(packetDataFlashChar, currentPacket!!)
    }

    private fun readStatus() {
        packetControlFlashChar?.let { characterstics ->
            readCharacteristic(characterstics)
        }
    }


    private fun readPacketSequence() {
        packetSequenceFlashChar?.let { characteristic ->
            readCharacteristic(characteristic)
        }
    }

    private fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        // The value arrives later through manager.characteristic, not as a return value.
        manager.gatt?.readCharacteristic(characteristic)
    }


    private fun observeCharacteristicData() {
        coroutineScope.launch {
            // A StateFlow delivers only changed values, so the notification is rebuilt once per
            // distinct progress value.
            progress.collect {
                setProgressAsync(workDataOf("progress" to it))
                // Only an exact 1f, as emitted on success or once the index reaches the record
                // count, shows the completed message.
                if (it == 1f) {
                    applicationContext.makeNotification(
                        title = "Firmware Update",
                        message = "Firmware Update Completed",
                        progress = 0,
                        maxProgress = 100
                    )
                } else {
                    applicationContext.makeNotification(
                        title = "Firmware Update",
                        message = "Updating Firmware",
                        progress = (it * 100).toInt(),
                        maxProgress = 100
                    )
                }
            }
        }

        // The collectors of the write and read answers subscribe before doWork writes the first
        // chunk: an answer emitted before they do would be lost and the update would stall.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Only non-empty values from the flashing service pass, so reads of other services
            // never move the update.
            manager.characteristic.filterNotNull()
                .filter { it.characteristic.service.uuid == Constants.ecuProgramFlashingService }
                .filter { it.characteristic.value.isNotEmpty() }
                .collect {
                    val value = it.characteristic.value
                    if (it.characteristic == packetSequenceFlashChar) {
                        // Example: a stored sequence of 3 and a read of 4 advances to the next
                        // chunk, while a read of 3 resends the current chunk.
                        val currentSequence = value.toInt()
                        if (packetSequence == currentSequence) {
                            writeNextPacket()
                        } else {
                            currentSendPacketIndex++
                            writeNextPacket()
                        }
                        // Stored after writeNextPacket so the next read is compared with this one.
                        packetSequence = currentSequence
                    } else if (it.characteristic == packetControlFlashChar) {
                        // A status of 1 advances, 2 ends with success, 255 ends with failure, and
                        // any other value reads the status again.
                        if (value.toInt() == 1) {
                            currentSendPacketIndex++
                            writeNextPacket()
                        } else if (value.toInt() == 2) {
                            firmwareUpdateEndTime = System.currentTimeMillis()
                            // The elapsed time from the first chunk to the final status, passed
                            // through getTimeInMinutes, is the worker's output data.
                            val data = workDataOf(
                                "timeTaken" to (firmwareUpdateEndTime - firmwareUpdateStartTime).getTimeInMinutes()
                            )
                            progress.emit(1f)
                            workResult = Result.success(data)
                            isWorkDone = true
                            // Cancelling the shared scope also stops this collector and all the
                            // others.
                            coroutineScope.cancel("Job finished")
                        } else if (value.toInt() == 255) {
                            applicationContext.makeNotification(
                                title = "Firmware Update Failed",
                                message = "Updating Firmware has failed",
                                progress = 0,
                                maxProgress = 100
                            )
                            // Failure is set before the done flag so doWork never returns the
                            // default success.
                            workResult = Result.failure()
                            isWorkDone = true
                            coroutineScope.cancel("Job finished")
                        } else {
                            readStatus()
                        }
                    }
                }
        }

        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Only confirmed writes on the flashing service pass; each one triggers the next step
            // for the characteristic that was written.
            isWritingDone.filterNotNull().filter {
                it.isWritingDone
            }.filter { it.characteristic.service.uuid == Constants.ecuProgramFlashingService }.collect {
                val writeStatus = it
                handleWritingForEcuFlash(writeStatus)
            }
        }

        coroutineScope.launch {
            notificationChanged.filterNotNull().filter {
                it.characteristic == packetControlFlashChar
            }.collectLatest {
                readPacketSequence()
            }
        }

        coroutineScope.launch {
            // Control status 1 advances one chunk, and 2 ends the update with success. Any other
            // value rewrites the current chunk.
            characteristicChanged.collectLatest {
                if (it?.characteristic?.uuid == Constants.controlStatusFlashChar) {
                    if (it?.value?.toInt() == 1) {
                        currentSendPacketIndex++
                        writeNextPacket()
                    } else if (it?.value?.toInt() == 2) {
                        firmwareUpdateEndTime = System.currentTimeMillis()
                        progress.emit(1f)
                        // Unlike the read path, this success carries no timeTaken data.
                        workResult = Result.success()
                        isWorkDone = true
                        coroutineScope.cancel("Job finished")
                    } else {
                        writeNextPacket()
                    }
                }
            }
        }
    }

    private fun handleWritingForEcuFlash(writeStatus: WriteStatusMonitor) {
        // Confirmations for characteristics outside these three branches are ignored.
        when (writeStatus.characteristic) {
            packetDataFlashChar -> {
                // The checksum covers the chunk just confirmed; with no current chunk an empty
                // array is written.
                val integer = currentPacket?.fletcher16()
                val values = integer?.toByteArray2Bytes() ?: byteArrayOf()
                writeByteToCharacteristic(packetChecksumFlashChar, values)
            }

            packetChecksumFlashChar -> {
                // A single zero byte goes to control once the checksum write is confirmed.
                writeByteToCharacteristic(packetControlFlashChar, byteArrayOf(0))
            }

            packetControlFlashChar -> {
                // The control write's confirmation leads to the status read whose answer the
                // characteristic collector handles.
                readStatus()
            }
        }
    }

    private fun writeByteToCharacteristic(
        characteristic: BluetoothGattCharacteristic?,
        byteArray: ByteArray
    ) {
        // A missing characteristic is logged and no write is made, so no confirmation follows.
        if (characteristic == null) {
            Log.d("FirmwareWorkManager", "writeByteToCharacteristic: Characteristic is null")
            return
        }

        // Check if the characteristic supports writing of any type
        if (characteristic.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0) {
            writeToCharacteristicBytes(characteristic, byteArray)
        } else {
            Log.d(
                "FirmwareWorkManager",
                "Characteristic ${characteristic.uuid} does not support writing"
            )
        }
    }


    @SuppressLint("MissingPermission")
    private fun writeToCharacteristicBytes(
        characteristic: BluetoothGattCharacteristic,
        byteArray: ByteArray
    ) {
        // Signed is checked first, then no-response, then default, so the first matching property
        // sets the write type.
        val writeType = when {
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE != 0 -> BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0 -> BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0 -> BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            else -> BluetoothGattCharacteristic.WRITE_TYPE_SIGNED // Default to SIGNED if no write property matches
        }
        try {
            // From API 33 the value and write type are passed directly; older versions set them on
            // the characteristic before the write call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.gatt?.writeCharacteristic(characteristic, byteArray, writeType)
            } else {
                characteristic.value = byteArray
                characteristic.writeType = writeType
                manager.gatt?.writeCharacteristic(characteristic)
            }
        } catch (e: Exception) {
            Log.e(
                "FirmwareWorkManager",
                "Error writing byte data to characteristic: ${e.localizedMessage}",
                e
            )
            // No write confirmation follows, so the update fails instead of waiting for one.
            workResult = Result.failure()
            isWorkDone = true
        }
    }

}

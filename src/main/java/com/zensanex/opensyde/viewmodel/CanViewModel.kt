/*
 * Drives a screen of four CAN message boxes, numbered 1 to 4, over one Bluetooth GATT service.
 * processCanBusMonitoringService reads the service's characteristics one at a time.
 * processCharacteristicData routes each reading by UUID to a processor that fills the staging list
 * messages, which is then copied into messageBoxes for the UI. After the last read, notifications
 * are switched on for the packet characteristic of each receive box. writeToCharacteristic writes
 * operation mode 0 for every mode and sets a flag; handleOperationMode then finishes the change
 * with an RX filter, packet or descriptor write chosen by that flag.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.zensanex.opensyde.data.MessageBox
import com.zensanex.opensyde.data.MessageBoxType
import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.PrefManager
import com.zensanex.opensyde.utils.convertIdToByteArray
import com.zensanex.opensyde.utils.getValue
import com.zensanex.opensyde.utils.isValidCANId
import com.zensanex.opensyde.utils.toByteArray
import com.zensanex.opensyde.utils.toInt
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val TAG = "CANViewModel"
private const val THREAD_SLEEP_DELAY = 1000L

/**
 * Characters 6 and 7 of a characteristic's UUID string that mark the four packet characteristics.
 * enableNotifications and processCharacteristicData repeat the same set inline, so the three must
 * change together.
 */
internal val PACKET_UUID_SUFFIXES = setOf("0c", "14", "1c", "24")

class CanViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val bluetoothManager: BluetoothManager,
    private val repository: BluetoothRepository,
    val prefManager: PrefManager
) : BaseViewModel(bluetoothManager) {
    fun getConnectionState(): SharedFlow<Int> = connectionState
    // Hands out the mutable flow itself, so a caller can replace the list directly without going
    // through onMessageBoxUpdated.
    fun getMessageBoxes(): MutableStateFlow<List<MessageBox>> = messageBoxes

    // Queue of packet characteristics still waiting for a notification descriptor write;
    // enableNotifications rebuilds it and writes only its first entry.
    private var characteristicsToEnableNotifications: MutableList<BluetoothGattCharacteristic> =
        mutableListOf()
    // Set by writeToCharacteristic for a receive box; handleOperationMode clears it and writes the
    // RX filter instead of any other follow-up.
    private var reWriteRxFilter = false
    // Set for a transmit box; handleOperationMode clears it and sends the packet bytes through
    // writePacket, but only if reWriteRxFilter is not set, since that flag is checked first.
    private var writePacket: Boolean = false
    private var enableNotification: Boolean = false
    private var retryClickedJob: Job? = null
    private var servicesDiscoveredJob: Job? = null
    private var notificationChangedJob: Job? = null
    private var bluetoothCharacteristicJob: Job? = null
    private var characteristicChangedJob: Job? = null
    private var writeStatusJob: Job? = null
    // The box targeted by the last writeToCharacteristic or resetCounter call; the counter, ID and
    // OFF updates below apply to the box with this mb.
    var configuredMsgBox: MessageBox? = null
    private val characteristicChanged = repository.characteristicChanged
    private val writeStatus = repository.isWritingDone

    // Counter characteristics still to be zeroed by resetCounters; the first one is written at
    // once and the rest stay here.
    var counterCharacteristics: MutableList<BluetoothGattCharacteristic> = mutableListOf()
    var isResetting: Boolean = false

    private fun discoverCanBusMonitoringService() {
        bluetoothManager.discoverServices()
    }

    // Cancels viewModelScope for good; every later launch in this class, including those in reset
    // and startCollectors, then never runs.
    fun clear() {
        viewModelScope.cancel()
    }

    private val connectionState = repository.connectionState
    // Read queue for processCanBusMonitoringService; processCharacteristicData keeps reading while
    // it holds entries and treats reading as finished once it is empty.
    private var canBusMonitoringCharacteristics: MutableList<BluetoothGattCharacteristic> =
        mutableListOf()

    // Staging list filled by the process* methods during the initial read; each box has a fixed mb
    // from 1 to 4, which those methods match on.
    private val messages = MutableStateFlow(
        listOf(
            MessageBox("1"),
            MessageBox("2"),
            MessageBox("3"),
            MessageBox("4")
        )
    )

    // State the UI observes; it stays empty until processCanBusMonitoringService or
    // processCharacteristicData copies messages into it.
    internal val messageBoxes = MutableStateFlow<List<MessageBox>>(emptyList())
    private val transmitFlow = MutableSharedFlow<MessageBox>(extraBufferCapacity = 10)
    // Counter coroutine per mb; a concurrent map is used because each coroutine runs on
    // Dispatchers.IO and removes its own entry when it ends.
    private val activeJobs = ConcurrentHashMap<String, Job>()
    // Turned true once the last characteristic of the initial read has been processed; reset sets
    // it back to false.
    var doneReading = false

    // Wires each Bluetooth source to its handler through the factory functions at the end of this
    // file. reset is its only caller, right after cancelCollectors.
    private fun startCollectors() {
        // These two collectors are not stored in a Job field, so cancelCollectors leaves them
        // running.
        viewModelScope.launch {
            messageBoxes.collectLatest(messageBoxesCollector(this@CanViewModel))
        }

        viewModelScope.launch {
            connectionState.collect(connectionStateCollector(this@CanViewModel))
        }

        retryClickedJob = viewModelScope.launch {
            bluetoothManager.retryClicked.collectLatest(retryClickedCollector(this@CanViewModel))
        }
        servicesDiscoveredJob = viewModelScope.launch {
            bluetoothManager.servicesDiscovered.collectLatest(
                servicesDiscoveredCollector(
                    this@CanViewModel
                )
            )
        }

        // Only values that pass filterCharacteristic reach characteristicCollector; collectLatest
        // cancels a handler still running when the next value arrives.
        bluetoothCharacteristicJob = viewModelScope.launch {
            bluetoothManager.characteristic
                .filterNotNull()
                .filter(filterCharacteristic())
                .let { charFlow ->
                    charFlow.collectLatest(
                        characteristicCollector(this@CanViewModel)
                    )
                }
        }

        // Changed values pass three filters in order, each built with passes. Plain collect
        // finishes handling one value before taking the next, unlike the collectLatest collectors
        // around it.
        characteristicChangedJob = viewModelScope.launch {
            characteristicChanged
                .filterNotNull()
                .filter(filterChangedMatch(this@CanViewModel))
                .filter(filterChangedUuid())
                .filter(filterChangedValue())
                .collect(changedCollector(this@CanViewModel))
        }

        // onEach sees every status that passes filterWriteStatus, before filterWriteStatusDone
        // narrows the stream for writeStatusCollector.
        writeStatusJob = viewModelScope.launch {
            writeStatus
                .filterNotNull()
                .filter(filterWriteStatus())
                .onEach(writeStatusOnEach(this@CanViewModel))
                .filter(filterWriteStatusDone())
                .collectLatest(writeStatusCollector(this@CanViewModel))
        }
    }


    internal fun onMessageBoxUpdated(updatedList: List<MessageBox>) {
        messageBoxes.value = updatedList
        updatedList.forEach {
            // tryEmit never suspends: with no subscriber the box is dropped, and with ten boxes
            // already buffered for a slow subscriber it returns false and this box is lost.
            transmitFlow.tryEmit(it)
        }
    }


    private fun startTransmitCounter(messageBox: MessageBox) {
        if (activeJobs.containsKey(messageBox.mb)) return // Prevent duplicate coroutines

        activeJobs[messageBox.mb] = viewModelScope.launch(Dispatchers.IO) {
            while (messageBoxes.value.find { it.mb == messageBox.mb }?.mode == MessageBoxType.TRANSMIT) {
                messageBoxes.update { boxes ->
                    boxes.map {
                        if (it.mb == messageBox.mb) it.copy(count = it.count + 1) else it
                    }
                }
                delay(messageBox.cycleTime.toLong())
            }
            activeJobs.remove(messageBox.mb)
        }
    }

    // cancel stops the counter coroutine at its delay with a CancellationException, so the remove
    // after its loop never runs; removing the entry here frees the mb for a new counter.
    internal fun stopTransmitCounter(messageBox: MessageBox) {
        activeJobs[messageBox.mb]?.cancel()
        activeJobs.remove(messageBox.mb)
    }

    // Finishes a box change. It finds the box whose operationMode characteristic is the one given;
    // an unknown characteristic returns without any write. The box takes msgBox's mode and ID,
    // then exactly one follow-up write is made: the RX filter, the packet, or, with neither flag
    // set (as for OFF), a descriptor write on the box's packet characteristic.
    internal suspend fun handleOperationMode(
        msgBox: MessageBox,
        bluetoothGattCharacteristic: BluetoothGattCharacteristic
    ) {
        val updatedList = messageBoxes.value.toMutableList()
        val index =
            updatedList.indexOfFirst { it.operationMode == bluetoothGattCharacteristic }
        if (index == -1) return
        updatedList[index] = updatedList[index].copy(
            mode = msgBox.mode,
            id = msgBox.id
        )
        messageBoxes.emit(updatedList)
        // Each flag is cleared before its write, so a later call for the same box falls through to
        // the next branch instead of repeating the write.
        if (reWriteRxFilter) {
            reWriteRxFilter = false
            // RX filter bytes are one flag byte, 0x80 for an extended ID and 0x00 otherwise,
            // followed by the ID bytes. The ID is uppercased first, so "1a2" and "1A2" convert
            // alike.
            val isExtended = if (msgBox.extended) byteArrayOf(0x80.toByte()) else byteArrayOf(0x00)
            val convertedId = msgBox.id.uppercase().convertIdToByteArray(msgBox.extended)
            val combinedBytes = isExtended + convertedId
            writeByteToCharacteristic(updatedList[index].rxFilter, combinedBytes)
        } else if (writePacket) {
            writePacket = false
            // This sends msgBox's own packet characteristic and fields, not those of the stored
            // box.
            writePacket(msgBox)
        } else {
            updatedList[index].packet?.let { writeDescriptor(it) }
        }
    }

    // Puts a counter reading into the configuredMsgBox box; a null argument changes nothing. The
    // count is the utility toInt of the decoded bytes.
    internal fun updateMessageBoxCounter(bluetoothCharacteristicValue: BluetoothCharacteristicValue?) {
        bluetoothCharacteristicValue?.also {
            val value =
                getValue(bluetoothCharacteristicValue.value, bluetoothCharacteristicValue.characteristic)
            messageBoxes.value = messageBoxes.value.map {
                if (it.mb == configuredMsgBox?.mb)
                    it.copy(count = value.toInt())
                else it
            }
        }
    }

    // Only a receive box takes the new ID; transmit and OFF boxes keep theirs.
    internal fun updateMessageBoxId(bluetoothCharacteristicValue: BluetoothCharacteristicValue?) {

        bluetoothCharacteristicValue?.also {
            val value =
                getValue(bluetoothCharacteristicValue.value, bluetoothCharacteristicValue.characteristic)
            messageBoxes.value = messageBoxes.value.map {
                if (it.mb == configuredMsgBox?.mb && it.mode == MessageBoxType.RECEIVE)
                    // toHexString gives two lowercase digits per byte and drop(2) removes the
                    // first byte: bytes 00 01 A2 become "0001a2", then "01a2". The ID stays
                    // lowercase, unlike the uppercased IDs from parseFrame.
                    it.copy(id = value.toHexString().drop(2))
                else it
            }
        }
    }

    // Blanks only the data text of the box with the same mb; every other field stays.
    internal fun resetMessageBoxData(messageBox: MessageBox) {
        messageBoxes.value = messageBoxes.value.map {
            if (it.mb == messageBox.mb)
                it.copy(
                    data = "",
                )
            else it
        }
    }


    // With a value, takes the given frame or decodes one and writes it into the box whose packet
    // characteristic has the same UUID, adding one to its count; no matching box means no change.
    // With null, the configuredMsgBox box goes back to OFF with every field blanked and its count
    // at 0.
    internal suspend fun updateMessageBoxData(
        bluetoothCharacteristicValue: BluetoothCharacteristicValue?,
        frame: Frame? = null
    ) {
        if (bluetoothCharacteristicValue != null) {
            // A frame passed in saves parsing the same bytes twice; this local shadows the
            // parameter.
            val frame = frame
                ?: parseFrame(
                    getValue(
                        bluetoothCharacteristicValue.value,
                        bluetoothCharacteristicValue.characteristic
                    )
                )
            val updatedList = messageBoxes.value.toMutableList()
            val index =
                updatedList.indexOfFirst { it.packet?.uuid == bluetoothCharacteristicValue.characteristic.uuid }
            if (index != -1) {
                val updatedMessageBox = updatedList[index].copy(
                    id = frame.id.uppercase(),
                    dlc = frame.dataLength,
                    data = formatData(frame.data),
                    cycleTime = frame.cycleTime.toString(),
                    count = updatedList[index].count + 1,
                    extended = frame.extended
                )
                updatedList[index] = updatedMessageBox
                messageBoxes.emit(updatedList)
            }
        } else {
            val updatedList = messageBoxes.value.toMutableList()
            val index = updatedList.indexOfFirst { it.mb == configuredMsgBox?.mb }
            if (index != -1) {
                val updatedMessageBox = updatedList[index].copy(
                    mode = MessageBoxType.OFF,
                    id = "",
                    dlc = 0,
                    data = "",
                    cycleTime = "",
                    count = 0,
                    extended = false
                )
                updatedList[index] = updatedMessageBox
                messageBoxes.emit(updatedList)
            }
        }
    }


    // Starts notifications for receive boxes only: a packet characteristic of the service is kept
    // only if some receive box holds it as its packet. For a UUID string starting 1234560c,
    // substring(6, 8) is "0c", a packet suffix.
    private fun enableNotifications() {
        characteristicsToEnableNotifications =
            repository.getCANBusMonitorServiceCharacteristics()
                .filter { it.uuid.toString().substring(6, 8) in setOf("0c", "14", "1c", "24") }
                .toMutableList()

        val validPackets = messageBoxes.value
            .filter { it.mode == MessageBoxType.RECEIVE && it.packet != null }
            .mapNotNull { it.packet }
            .toSet()

        characteristicsToEnableNotifications.retainAll { it in validPackets }

        // An empty queue, as when no box is in receive mode, writes nothing.
        if (characteristicsToEnableNotifications.isNotEmpty()) {
            val nextCharacteristic = characteristicsToEnableNotifications.first()
            // Removing before the write leaves the queue holding only characteristics not yet
            // requested.
            characteristicsToEnableNotifications.remove(nextCharacteristic)
            writeDescriptor(nextCharacteristic)
        }
    }


    // Entry point for changing a box. Every mode first writes operation mode 0; the flag set here
    // decides what handleOperationMode writes next. An invalid ID for transmit or receive shows a
    // toast and returns before onDismiss, so nothing is written and the dialog is not dismissed.
    fun writeToCharacteristic(
        messageBox: MessageBox,
        onDismiss: () -> Unit = {}
    ) {
        // Stored before validation, so even a rejected box becomes the target of later counter and
        // ID updates.
        configuredMsgBox = messageBox
        when (messageBox.mode) {
            MessageBoxType.OFF -> {
                onDismiss()
                writeOperationMode(messageBox, 0)
            }

            MessageBoxType.TRANSMIT -> {
                if (!checkIfIdIsValid(messageBox)) return
                onDismiss()
                writePacket = true
                writeOperationMode(messageBox, 0)
            }

            MessageBoxType.RECEIVE -> {
                if (!checkIfIdIsValid(messageBox)) return
                onDismiss()
                reWriteRxFilter = true
                writeOperationMode(messageBox, 0)
            }
        }
    }

    // Validity comes from isValidCANId; the toast asks for 8 characters for an extended ID and 4
    // otherwise.
    private fun checkIfIdIsValid(messageBox: MessageBox): Boolean {
        if (!messageBox.id.isValidCANId(messageBox.extended)) {
            showToast(
                context,
                "Invalid ID provided. Length should be ${if (messageBox.extended) 8 else 4}"
            )
            return false
        }
        return true
    }

    // Packet layout: flag byte (0x80 extended, 0x00 standard), ID bytes, one DLC byte, data bytes,
    // then the cycle time bytes.
    private fun writePacket(messageBox: MessageBox) {
        val isExtended = if (messageBox.extended) byteArrayOf(0x80.toByte()) else byteArrayOf(0x00)
        val convertedId = messageBox.id.convertIdToByteArray(messageBox.extended)
        val dlcByte = byteArrayOf(messageBox.dlc.toByte())
        // Data text like "12 34 AB" is cut into 3-character pieces, stripped of spaces and read as
        // hex pairs, giving 0x12, 0x34, 0xAB; a non-hex pair throws NumberFormatException.
        val dataByte = messageBox.data
            .chunked(3)
            .joinToString(separator = "") { it.replace(" ", "") }
            .chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
        // An empty cycle time is sent as 100; a non-numeric one throws NumberFormatException from
        // toInt.
        val cycleTime = messageBox.cycleTime.ifEmpty { "100" }
        val cycleTimeByteArray = cycleTime.toInt().toByteArray()
        var combinedBytes = isExtended + convertedId + dlcByte + dataByte + cycleTimeByteArray
        writeByteToCharacteristic(messageBox.packet, combinedBytes)
    }


    private fun writeRxFilter(messageBox: MessageBox, onDismiss: () -> Unit) {
        if (!messageBox.id.isValidCANId(messageBox.extended)) {
            showToast(
                context,
                "Invalid ID provided. Length should be ${if (messageBox.extended) 8 else 4}"
            )
            return
        }
        onDismiss()
        val originalId = messageBoxes.value.find { it.mb == messageBox.mb }
        originalId?.let {
            if (it.id == messageBox.id) {
                writeOperationMode(messageBox, 2)
            } else {
                reWriteRxFilter = true
                writeOperationMode(messageBox, 0)
            }
        }
    }


    // Sends value as a single byte to the box's operation mode characteristic; toByte keeps only
    // the low 8 bits, so 256 would go out as 0.
    internal fun writeOperationMode(messageBox: MessageBox, value: Int) {
        val dataToWrite = byteArrayOf(value.toByte())
        writeByteToCharacteristic(messageBox.operationMode, dataToWrite)
    }

    // Starts the initial read: queues every characteristic of the service, reads the first and
    // publishes the current staging list. messages is not reset here, so after reset the earlier
    // readings show until new ones replace them.
    fun processCanBusMonitoringService() {
        canBusMonitoringCharacteristics =
            repository.getCANBusMonitorServiceCharacteristics().toMutableList()
        readNextCharacteristic(canBusMonitoringCharacteristics)
        viewModelScope.launch {
            messageBoxes.emit(messages.value)
        }
    }


    // Handles each read of the initial pass. Characters 6 and 7 of the UUID string pick the
    // processor, e.g. "09" goes to processOperationMode and "0d" to processCounter; an unmatched
    // UUID is skipped but still advances the read.
    internal suspend fun processCharacteristicData(characteristicValue: BluetoothCharacteristicValue) {
        val characteristic = characteristicValue.characteristic
        val data = getValue(characteristicValue.value, characteristic)
        val uuidPrefix = characteristic.uuid.toString().substring(6, 8)

        val processMap = mapOf(
            setOf("09", "11", "19", "21") to ::processOperationMode,
            setOf("0b", "13", "1b", "23") to ::processRxFilter,
            setOf("0c", "14", "1c", "24") to ::processPacket,
            setOf("0d", "15", "1d", "25") to ::processCounter
        )

        val processor = processMap.entries.find { uuidPrefix in it.key }

        // The processor finishes its emit into messages before the next read starts, so the
        // republished list below already holds this reading.
        processor?.value?.invoke(characteristic, data)

        // Every step republishes messages so the UI fills in as reads arrive; the last step also
        // marks reading done and turns on notifications.
        if (canBusMonitoringCharacteristics.isNotEmpty()) {
            messageBoxes.emit(messages.value)
            readNextCharacteristic(canBusMonitoringCharacteristics)
        } else {
            doneReading = true
            messageBoxes.emit(messages.value)
            enableNotification = true
            enableNotifications()
        }
    }


    // Maps the counter characteristic to its box, stores the big-endian count and keeps the
    // characteristic so resetCounter and resetCounters can write to it. Unknown UUIDs return
    // without change.
    internal suspend fun processCounter(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        val uuidToMessageBoxId = mapOf(
            Constants.mb1Counter to "1",
            Constants.mb2Counter to "2",
            Constants.mb3Counter to "3",
            Constants.mb4Counter to "4"
        )

        val messageBoxId = uuidToMessageBoxId[characteristic.uuid] ?: return
        val counterValue = value.toIntSafely()
        val updatedList = messages.value.map {
            if (it.mb == messageBoxId) it.copy(count = counterValue, counter = characteristic) else it
        }
        messages.emit(updatedList)
    }

    fun resetCounter(messageBox: MessageBox) {
        configuredMsgBox = messageBox
        writeByteToCharacteristic(messageBox.counter, byteArrayOf(0))
    }


    // A receive box keeps the ID already in messages, uppercased; any other box takes the frame's
    // ID. The mode checked is whatever processOperationMode stored earlier, so the result depends
    // on the order of reads.
    internal suspend fun processPacket(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        // Parsed before the UUID check, so parseFrame's IllegalArgumentException for a bad data
        // length is thrown even for an unknown characteristic.
        val frame = parseFrame(value)
        val uuidToMessageBoxId = mapOf(
            Constants.mb1Packet to "1",
            Constants.mb2Packet to "2",
            Constants.mb3Packet to "3",
            Constants.mb4Packet to "4"
        )

        val messageBoxId = uuidToMessageBoxId[characteristic.uuid] ?: return
        val updatedList = messages.value.map {
            if (it.mb == messageBoxId) {
                it.copy(
                    id = if (it.mode == MessageBoxType.RECEIVE) it.id.uppercase() else frame.id.uppercase(),
                    dlc = frame.dataLength,
                    data = formatData(frame.data),
                    cycleTime = frame.cycleTime.toString(),
                    extended = frame.extended,
                    packet = characteristic
                )
            } else it
        }
        messages.emit(updatedList)
    }

    // Two uppercase hex digits per byte, space separated: bytes 0x0A, 0xFF become "0A FF"; %X
    // prints a negative Byte as its unsigned 8-bit value.
    private fun formatData(data: ByteArray): String {
        return data.joinToString(separator = " ") { byte ->
            String.format("%02X", byte)
        }
    }


    // Stores the RX filter ID, minus its first byte as in updateMessageBoxId, and keeps the
    // characteristic for the filter write in handleOperationMode.
    internal suspend fun processRxFilter(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        val uuidToMessageBoxId = mapOf(
            Constants.mb1RxFilter to "1",
            Constants.mb2RxFilter to "2",
            Constants.mb3RxFilter to "3",
            Constants.mb4RxFilter to "4"
        )

        val messageBoxId = uuidToMessageBoxId[characteristic.uuid] ?: return
        val updatedList = messages.value.map {
            if (it.mb == messageBoxId) it.copy(id = value.toHexString().drop(2), rxFilter = characteristic) else it
        }
        messages.emit(updatedList)
    }

    // Decodes the mode byte: 0 is OFF, 1 is TRANSMIT and any other value, such as 2, is RECEIVE.
    // The characteristic is kept so handleOperationMode can find the box by it.
    internal suspend fun processOperationMode(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        val uuidToMessageBoxId = mapOf(
            Constants.mb1OperationMode to "1",
            Constants.mb2OperationMode to "2",
            Constants.mb3OperationMode to "3",
            Constants.mb4OperationMode to "4"
        )

        val messageBoxId = uuidToMessageBoxId[characteristic.uuid] ?: return
        val updatedList = messages.value.map {
            if (it.mb == messageBoxId) it.copy(
                mode = when (value.toInt()) {
                    0 -> MessageBoxType.OFF
                    1 -> MessageBoxType.TRANSMIT
                    else -> MessageBoxType.RECEIVE
                },
                operationMode = characteristic
            ) else it
        }
        messages.emit(updatedList)
    }


    // A standard frame has the ID in bytes 1-2, the DLC in byte 3 and data from byte 4; an
    // extended one has the ID in bytes 1-4, the DLC in byte 5 and data from byte 6. The default
    // for short input is an extended frame with empty ID, DLC 8, no data and cycle time 100.
    internal fun parseFrame(byteArray: ByteArray): Frame {
        // Check for minimum length
        if (byteArray.size < 7) {
            // Return a default Frame if the byte array is too short
            return Frame(
                id = "",
                ide = 0,
                rtr = 0,
                dataLength = 8,
                data = byteArrayOf(),
                cycleTime = 100,
                extended = true
            )
        }
        // Extract isES (highest bit of byte 0)
        val isES = byteArray[0].toInt() shr 7 and 1

        // Extract isRTR (second highest bit of byte 0)
        val isRTR = byteArray[0].toInt() shr 6 and 1

        // Extended: 1 bit for type, 29 bits for ID
        val extended = isES == 1
        // Only the low 5 bits of byte 1 count, so a standard ID has 13 bits (0x01, 0x23 give
        // 0x123) and an extended one 29. Infix calls apply left to right, grouping as ((b1 and
        // 0x1F) shl 8) or b2.
        val idBytes =
            if (isES == 0) byteArray[1].toInt() and 0x1F shl 8 or (byteArray[2].toInt() and 0xFF) else
                byteArray[1].toInt() and 0x1F shl 24 or
                        ((byteArray[2].toInt() and 0xFF) shl 16) or
                        ((byteArray[3].toInt() and 0xFF) shl 8) or
                        (byteArray[4].toInt() and 0xFF)

        // Read data length
        val dataLength =
            when (isES) {
                // The DLC is a signed Byte, so 0x80 and above read as negative and fail the range
                // check below.
                0 -> byteArray.getOrNull(3) ?: 0
                else -> byteArray.getOrNull(5) ?: 0 // Handle extended frames
            }

        // Ensure data length is within the valid range
        if (dataLength < 0 || dataLength > 8) {
            throw IllegalArgumentException("Invalid data length: $dataLength")
        }

        // Extract data
        val data = when(isES){
            0 -> {
                if (dataLength > 0) {
                    val dataPartStart = 3 + 1  // Data starts after the flag byte, 2 ID bytes and 1 DLC byte
                    // copyOfRange throws IndexOutOfBoundsException when the array is shorter than
                    // the DLC promises; a 7-byte standard frame with DLC 8 fails here.
                    byteArray.copyOfRange(dataPartStart, dataPartStart + dataLength)
                } else {
                    byteArrayOf() // No data if dataLength is 0 or not provided
                }
            }
            else -> {
                if (dataLength > 0) {
                    val dataPartStart = 5 + 1  // Data starts after the flag byte, 4 ID bytes and 1 DLC byte
                    byteArray.copyOfRange(dataPartStart, dataPartStart + dataLength)
                } else {
                    byteArrayOf() // No data if dataLength is 0 or not provided
                }
            }
        }

        // Extract cycle time (all bytes after the data)
        val cycleTimeStartIndex = when(isES){
            0 -> 4 + dataLength
            else -> 6 + dataLength
        }
        // The cycle time bytes are whatever follows the data and may be none: a 7-byte standard
        // frame with DLC 3 leaves an empty array.
        val cycleTime = byteArray.copyOfRange(cycleTimeStartIndex, byteArray.size).toInt()

        // Zero-padded uppercase hex, 8 digits for extended and 4 for standard: 0x123 becomes
        // "0123".
        val id = String.format("%0${if (extended) "8" else "4"}X", idBytes)

        return Frame(id, isES, isRTR, dataLength.toInt(), data, cycleTime, extended)
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.launch {
            messages.emit(mutableListOf())
            messageBoxes.emit(mutableListOf())
        }

        viewModelScope.cancel()
    }

    // Zeroes the counters of every box that is not OFF. Only the first write is issued here; the
    // remaining counter characteristics wait in counterCharacteristics while isResetting is true.
    fun resetCounters() {
        isResetting = true
        counterCharacteristics.clear()
        messageBoxes.value.forEach { box ->
            if (box.mode != MessageBoxType.OFF) {
                box.counter?.let { counterCharacteristics.add(it) }
            }
        }

        if (counterCharacteristics.isNotEmpty()) {
            val characteristic = counterCharacteristics.removeAt(0)
            writeByteToCharacteristic(characteristic, byteArrayOf(0))
        }
    }

    // Restarts the screen: collectors are replaced, flags and the read queue cleared, and the
    // initial read begins again.
    fun reset() {
        viewModelScope.launch {
            messageBoxes.emit(mutableListOf())
        }
        cancelCollectors()
        startCollectors()
        configuredMsgBox = null
        doneReading = false
        enableNotification = false
        reWriteRxFilter = false
        canBusMonitoringCharacteristics.clear()
        // processCanBusMonitoringService reloads the queue from the repository, so clearing it
        // first only drops reads left over from before.
        processCanBusMonitoringService()
    }


    fun cancelCollectors() {
        retryClickedJob?.cancel()
        servicesDiscoveredJob?.cancel()
        notificationChangedJob?.cancel()
        bluetoothCharacteristicJob?.cancel()
        characteristicChangedJob?.cancel()
        writeStatusJob?.cancel()

        retryClickedJob = null
        servicesDiscoveredJob = null
        notificationChangedJob = null
        bluetoothCharacteristicJob = null
        characteristicChangedJob = null
        writeStatusJob = null
    }

    // Big-endian: [0x01, 0x02] gives 258 and an empty array 0; past four bytes the earliest bytes
    // are shifted out of the Int.
    private fun ByteArray.toIntSafely(): Int {
        var result = 0
        for (byte in this) {
            result = (result shl 8) or (byte.toInt() and 0xFF)
        }
        return result
    }
}

/**
 * The pieces startCollectors() runs its flows through. Each filter asks the helper collector
 * whether it passes a value on.
 */
private fun <T> passes(filter: (FlowCollector<T>) -> FlowCollector<T>): suspend (T) -> Boolean = { value ->
    var passed = false
    filter { passed = true }.emit(value)
    passed
}

/**
 * Each factory binds the view model to a handler object and returns its method, or the object
 * itself, as the collector or predicate that startCollectors plugs in.
 */
internal fun messageBoxesCollector(viewModel: CanViewModel) = MessageBoxListHandler(viewModel)::handle
internal fun connectionStateCollector(viewModel: CanViewModel) = StopTransmitCollector(viewModel)
internal fun retryClickedCollector(viewModel: CanViewModel) = CanRetryHandler(viewModel)::handle
internal fun servicesDiscoveredCollector(viewModel: CanViewModel) = ResetHandler(viewModel)::handle
internal fun filterCharacteristic() = passes(::ServiceUuidFilterCollector)
internal fun characteristicCollector(viewModel: CanViewModel) = CharacteristicValueHandler(viewModel)::handle
/**
 * passes turns a wrapping collector into a predicate: a value passes only if the wrapper forwards
 * it to the inner collector during that same emit call.
 */
internal fun filterChangedMatch(viewModel: CanViewModel) =
    passes<BluetoothCharacteristicValue> { ReadDoneFilterCollector(it, viewModel) }
internal fun filterChangedUuid() = passes(::BluetoothValueFilterCollector)
internal fun filterChangedValue() = passes(::PacketSuffixFilterCollector)
internal fun changedCollector(viewModel: CanViewModel) = CharacteristicCollector(viewModel)
internal fun filterWriteStatus() = passes(::WriteServiceUuidFilterCollector)
internal fun writeStatusOnEach(viewModel: CanViewModel) = WriteFailureToast(viewModel)::invoke
internal fun filterWriteStatusDone() = passes<WriteStatusMonitor> { WriteDoneCollector(it) }
internal fun writeStatusCollector(viewModel: CanViewModel) = WriteStatusDispatcher(viewModel)::invoke

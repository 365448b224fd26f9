/*
 * Drives a Bluetooth LE monitoring service for the UI. When services are discovered it picks the
 * service's characteristics by two characters of their UUID and reads them one at a time. It turns
 * their bytes into state flows: mode, control status bits, filter addresses and message text.
 * Message data is pulled by reading one characteristic repeatedly: a first chunk gives message
 * number, total size and a Fletcher-16 checksum, and later chunks carry checked payload until
 * receivedSize reaches totalSize. Hex keypad input edits one-byte addresses according to
 * writingStatus and writes them, and the write-complete flow triggers a read-back.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.zensanex.opensyde.R
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.utils.PrefManager
import com.zensanex.opensyde.utils.fletcher16
import com.zensanex.opensyde.utils.getValue
import com.zensanex.opensyde.utils.toInt
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val TAG = "JpViewModel"

/**
 * Every collector is started from init in viewModelScope, so all flow handling begins when the
 * view model is created and ends when onCleared cancels that scope; several collector classes are
 * handed this view model itself.
 */
@OptIn(ExperimentalStdlibApi::class)
@HiltViewModel
class JpViewModel @Inject constructor(
    internal val manager: BluetoothManager,
    internal val prefManager: PrefManager,
    private val repository: BluetoothRepository,
    @ApplicationContext private val context: Context
) : BaseViewModel(manager) {

    // SharedFlow to monitor when service are discovered
    private val serviceDiscovered = manager.servicesDiscovered

    /**
     * Emits once a characteristic write has finished; its collector uses this to read back an
     * address that was just written.
     */
    private val isWritingDone = repository.isWritingDone

    /**
     * Carries notified characteristic changes; nulls are filtered out before they reach
     * CharacteristicChangeCollector.
     */
    private val characteristicChanged = repository.characteristicChanged

    /**
     * Queue of characteristics still to be read; processCharacteristics reads and removes the
     * head, and readCharacteristicData hands the rest to readNextCharacteristic, so reads run one
     * after another.
     */
    internal var jpServiceCharacteristics = mutableListOf<BluetoothGattCharacteristic>()

    /**
     * 0 means no address is being edited, 1 the destination address and 2 the source address; the
     * hex keypad handlers branch on it.
     */
    val writingStatus = MutableStateFlow(0)

    /**
     * Message chunks are processed, and refreshMessage starts a read, only while this is 2.
     */
    val selectedMode = MutableStateFlow(0)

    val priority = MutableStateFlow(PriorityFilter())

    val srcAddress = MutableStateFlow(AddressFilter())

    val destAddress = MutableStateFlow(AddressFilter())

    /**
     * An empty MessageData with fragmentCount 0 clears the shown message.
     */
    val message = MutableStateFlow<MessageData?>(null)

    /**
     * When true, service-triggered reads neither show the loading state nor clear the current
     * message.
     */
    val autoUpdate = MutableStateFlow(false)

    val isAutoUpdateChecked = MutableStateFlow(false)

    val isLoading = MutableStateFlow(false)

    val controlStatus = MutableStateFlow(ControlStatus())

    val isReconnected = MutableStateFlow(false)

    /**
     * Cleared once a whole message has been received; only after that does a new connection set
     * isReconnected.
     */
    var isReadingFirstTime = true

    internal var isPrioritySet = false

    internal var isSourceAddressSet = false

    internal var isDestinationAddressSet = false

    /**
     * Set when writingStatus becomes 1 and cleared at the next completed write, when the
     * destination address is read back.
     */
    internal var isWritingDestAddress = false

    /**
     * Set before a source address write so the write-complete collector reads the address back
     * once and clears it.
     */
    internal var isWritingSrcAddress = false

    /**
     * Payload bytes of the current message counted so far; chunk handling stops once this equals
     * totalSize.
     */
    internal var receivedSize = 0

    /**
     * True when a finished message was answered by writing 0x00 to control status, false when
     * notifications were enabled on message data instead.
     */
    internal var isNotificationEnabled = false


    internal var messageDataCharacteristic: BluetoothGattCharacteristic? = null

    internal var operationModeCharacteristic: BluetoothGattCharacteristic? = null

    internal var priorityCharacteristic: BluetoothGattCharacteristic? = null

    internal var controlStatusCharacteristic: BluetoothGattCharacteristic? = null

    internal var sourceAddressCharacteristic: BluetoothGattCharacteristic? = null

    internal var destinationAddressCharacteristic: BluetoothGattCharacteristic? = null


    private var retryLimit = 10

    private var retryCount: Int = 0

    private val monitor: JPMonitor = JPMonitor()

    /**
     * Replaced by the size field of each first chunk; since it differs from receivedSize (0) at
     * start, the first read is handled as a chunk, not as a finished message.
     */
    internal var totalSize = 1785

    /** The number of the message whose chunks are being received, from its first chunk. */
    internal var msgNumber = 0

    init {
        observeData()
    }


    /**
     * Each launch below is an independent collector; none waits for another, so the order between
     * streams depends only on when they emit.
     */
    private fun observeData() {

        // observe writing status
        viewModelScope.launch {
            // KeyboardToggle sees each status first; then status 1 arms the destination read-back.
            writingStatus.onEach(KeyboardToggle(this@JpViewModel)).collectLatest { status ->
                if (status == 1) {
                    isWritingDestAddress = true
                }
            }
        }


        // observe connection status
        viewModelScope.launch {
            // A connected state counts as a reconnect only after a full message was read, so the
            // first connection never does.
            manager.connectionState.collect { state ->
                isReconnected.value = state == BluetoothProfile.STATE_CONNECTED && !isReadingFirstTime
            }
        }


        // observe retry click
        viewModelScope.launch {
            // collectLatest cancels the handler's work for an earlier click when a new one
            // arrives.
            manager.retryClicked.collectLatest(JpRetryHandler(this@JpViewModel))
        }


        // called when services are discovered on retry
        viewModelScope.launch {
            // Each true emission rebuilds the read queue and characteristic fields, so a repeated
            // discovery restarts the reads.
            serviceDiscovered.collectLatest { discovered ->
                if (discovered) {
                    processCharacteristics()
                }
            }
        }

        // Collector for selectedMode
        viewModelScope.launch {
            // Each mode passes through FilterUpdater, then LoadingCollector, before it is stored
            // in the monitor.
            selectedMode.onEach(FilterUpdater(this@JpViewModel)::emit)
                .onEach(LoadingCollector(this@JpViewModel)::emit)
                .collect { mode ->
                    monitor.operationMode = mode
                }
        }

        // Notified message data and control status
        viewModelScope.launch {
            characteristicChanged.filterNotNull()
                .collect(CharacteristicChangeCollector(this@JpViewModel))
        }

        // To read characteristic value when it is changed
        viewModelScope.launch {
            repository.characteristic
                .filterNotNull()
                .filter {
                    // Only reads from the message data characteristic's service are routed; while
                    // that field is null, only characteristics with no service would pass.
                    it.characteristic.service?.uuid == messageDataCharacteristic?.service?.uuid
                }
                .collect(CharacteristicRouter(this@JpViewModel))
        }

        // Read back the address after it has been written
        viewModelScope.launch {
            // The read-back runs in onEach, so it is issued before ObserveDataCollector handles
            // the same completion.
            isWritingDone
                .filterNotNull()
                .onEach {
                    if (isWritingDestAddress) {
                        isWritingDestAddress = false
                        destinationAddressCharacteristic?.let { readCharacteristic(it) }
                    }
                    if (isWritingSrcAddress) {
                        isWritingSrcAddress = false
                        sourceAddressCharacteristic?.let { readCharacteristic(it) }
                    }
                }
                // then the priority -> address -> mode write chain
                .collect(ObserveDataCollector(this@JpViewModel))
        }
    }

    // Process the characteristics for JP service
    fun processCharacteristics() {
        // Replaces any earlier queue, so reading restarts from the first characteristic.
        jpServiceCharacteristics = repository.getJPMonitoringServiceCharacteristics().toMutableList()
        // Fields with no matching characteristic become null, even if an earlier discovery had set
        // them.
        setCharacteristics(jpServiceCharacteristics)
        if (jpServiceCharacteristics.isNotEmpty()) {
            // With no characteristics nothing is read and the chain never starts.
            readCharacteristic(jpServiceCharacteristics.removeAt(0))
        }
    }

    // Initialise characteristics for JP service
    private fun setCharacteristics(characteristics: List<BluetoothGattCharacteristic>) {
        messageDataCharacteristic = characteristics.find {
            // Characters 6 and 7 of the UUID string pick each role; a UUID string beginning
            // "0000ab8d" gives "8d" and becomes the message data characteristic.
            it.uuid.toString().substring(6..7) == "8d"
        }

        operationModeCharacteristic = characteristics.find {
            it.uuid.toString().substring(6..7) == "89"
        }

        controlStatusCharacteristic = characteristics.find {
            it.uuid.toString().substring(6..7) == "8a"
        }

        sourceAddressCharacteristic = characteristics.find {
            it.uuid.toString().substring(6..7) == "8b"
        }

        destinationAddressCharacteristic = characteristics.find {
            it.uuid.toString().substring(6..7) == "8c"
        }

        priorityCharacteristic = characteristics.find {
            it.uuid.toString().substring(6..7) == "8e"
        }
    }

    suspend fun readCharacteristicData(characteristic: BluetoothGattCharacteristic) {
        val uuidString = characteristic.uuid.toString()
        val subString = uuidString.substring(6..7)
        // Only the control status and the two address suffixes are handled here; any other
        // characteristic is skipped before the queue moves on.
        val value = characteristic.value.getValue(characteristic)
        when (subString) {
            "8a" -> {
                processControlStatus(value)
            }

            "8b" -> {
                processRxFilterSourceAddress(value)
            }

            "8c" -> {
                processRxFilterDestinationAddress(value)
            }
        }
        // Called for every read, handled or not, so the next queued characteristic is always
        // requested.
        readNextCharacteristic(jpServiceCharacteristics)
    }

    // read and verify the operation mode of the peripheral
    fun processOperationMode(value: ByteArray) {
        // Setting selectedMode also runs the mode collectors in observeData.
        monitor.operationMode = value.toInt()
        selectedMode.value = value.toInt()
    }

    // Read and verify the control status of the peripheral
    private suspend fun processControlStatus(value: ByteArray) {
        // Example: value 5 gives "101", padded "00000101", reversed "10100000", so the lowest bit
        // sits at index 0: error 1, read source address 1, reset 0.
        val binary = value.toInt().toString(2)
        val binaryString = binary.padStart(8, '0').reversed()

        // Bit processing
        val error = binaryString[0]
        binaryString[1]
        val readSourceAddress = binaryString[2]
        val reset = binaryString[3]

        // status reads the first two reversed characters as binary, so bit 0 is the high digit;
        // for 5 that is "10", giving 2.
        controlStatus.update {
            it.copy(
                rxFilterMatchingError = error.digitToInt() == 1,
                status = binaryString.take(2).toInt(2)
            )
        }
        // The source address read takes precedence over reset handling; the source characteristic
        // must be known here or the !! throws.
        if (readSourceAddress.digitToInt() == 1 && error.digitToInt() != 0) {
            readCharacteristic(sourceAddressCharacteristic!!)
        } else if (reset.digitToInt() != 0) {
            if (!autoUpdate.value) {
                message.emit(MessageData(fragmentCount = 0, data = ""))
            }
            // Writing 0x00 answers the reset bit; without auto update the shown message is cleared
            // first.
            writeByteToCharacteristic(controlStatusCharacteristic, byteArrayOf(0x00))
        }
        monitor.controlStatus = value.toInt()
    }

    // read and verify the rx filter source address
    private suspend fun processRxFilterSourceAddress(value: ByteArray) {
        // Loading is shown only in mode 2 and not during auto update.
        if (!autoUpdate.value) {
            if (selectedMode.value == 2) {
                isLoading.emit(true)
            }
        }
        // Stored uppercase, e.g. byte 0x0a becomes "0A".
        monitor.rxFilterSourceAddress = value.toHexString(HexFormat.UpperCase)
        srcAddress.emit(srcAddress.value.copy(value = value.toHexString(HexFormat.UpperCase)))
    }

    // read and verify the rx filter destination address
    private suspend fun processRxFilterDestinationAddress(value: ByteArray) {
        monitor.rxFilterDestinationAddress = value.toHexString(HexFormat.UpperCase)
        destAddress.emit(destAddress.value.copy(value = value.toHexString(HexFormat.UpperCase)))
    }

    suspend fun processRxMessageData(value: ByteArray) {
        // Default HexFormat is lowercase with two characters per byte, so the chunk fields below
        // are cut by character position.
        val rawData = value.toHexString()
        // While the sizes differ a chunk is expected; once they match, the next read is treated as
        // the end of the message.
        if (totalSize != receivedSize) {
            if (selectedMode.value != 2) {
                return
            }

            // A first chunk needs a leading 0 byte and more than 8 bytes so characters 14-17
            // exist; a non-zero leading byte marks a payload chunk, and anything else, such as an
            // empty value, just triggers another read.
            if (value.size > 8 && rawData.take(2).hexToInt() == 0) { // First Chunk (has total packet size, checksum)
                handleFirstChunk(rawData)
            } else if (rawData.isNotEmpty() && rawData.take(2).hexToInt() != 0) { // Next Chunks (just data)
                handleNextChunks(rawData)
            } else {
                messageDataCharacteristic?.let { readCharacteristic(it) }
            }
        } else {
            // When all data received
            isLoading.emit(false)

            isReadingFirstTime = false

            // With a control status characteristic, completion is signalled by writing 0x00 to it;
            // otherwise notifications on message data are enabled, which needs that characteristic
            // or the !! throws.
            if (controlStatusCharacteristic != null) {
                isNotificationEnabled = true
                writeByteToCharacteristic(controlStatusCharacteristic, byteArrayOf(0x00))
            } else {
                isNotificationEnabled = false
                writeDescriptor(messageDataCharacteristic!!, true)
            }
        }
    }

    /**
     * Layout: byte 0 is 0, bytes 1-2 checksum (chars 2-5), bytes 3-6 message number (chars 6-13),
     * bytes 7-8 total size (chars 14-17), last byte count; size "0040" gives totalSize 64.
     */
    private suspend fun handleFirstChunk(rawData: String) {
        val correctDataBytes = rawData.take(2).hexToInt()
        val controlStatusFirstDataBits = rawData.substring(2..5).hexToInt()
        msgNumber = rawData.substring(6..13).hexToInt()
        totalSize = rawData.substring(14..17).hexToInt()
        val count = rawData.takeLast(2).hexToInt()
        controlStatus.update {
            it.copy(
                count = count
            )
        }
        // The checksum covers everything from byte 3 on; a match requests the next chunk, a
        // mismatch resets reading.
        if (checkChecksum(controlStatusFirstDataBits, rawData.drop(6))) {
            messageDataCharacteristic?.let { readCharacteristic(it) }
        } else {
            resetReading()
        }
    }

    /**
     * Byte 0 is the fragment number, bytes 1-2 the checksum, the rest payload; "03abcd1122" gives
     * fragment 3, checksum 0xabcd over bytes 11 22, and adds 2 to receivedSize.
     */
    private suspend fun handleNextChunks(rawData: String) {
        val correctDataBytes = rawData.take(2).hexToInt()
        val controlStatusFirstDataBits = rawData.substring(2..5).hexToInt()
        val data = rawData.substring(6)
        receivedSize += data.hexToByteArray().size
        if (!checkChecksum(controlStatusFirstDataBits, data)) {
            resetReading()
            return
        }
        // Only this chunk's payload is emitted, not the message so far.
        message.emit(MessageData(fragmentCount = correctDataBytes, data = data))
        messageDataCharacteristic?.let { readCharacteristic(it) }
    }

    // Stop reading the characteristic
    private suspend fun resetReading() {
        // Without a control status characteristic nothing is written and no further read is
        // issued, so reading just stops.
        if (controlStatusCharacteristic != null) {
            if (!autoUpdate.value) {
                message.emit(MessageData(fragmentCount = 0, data = ""))
            }
            writeByteToCharacteristic(controlStatusCharacteristic, byteArrayOf(0x01))
        }
    }

    // Compare the received checksum with the Fletcher-16 sum of the data
    private fun checkChecksum(conStatusFirstData: Int, data: String): Boolean {
        // Bytes 1-2 are parsed big-endian from hex ("abcd" is 0xabcd) and must equal fletcher16 of
        // the data bytes.
        return conStatusFirstData == data.hexToByteArray().fletcher16()
    }

    private fun discoverService() {
        manager.discoverServices()
    }

    // Update the destination address
    fun updateDestinationAddress(newAddress: String) {
        viewModelScope.launch {
            // No read-back flag is set here; the destination is read back only if writingStatus
            // had become 1.
            destAddress.update { it.copy(value = newAddress) }
            writeByteToCharacteristic(destinationAddressCharacteristic, newAddress.hexToByteArray())
        }
    }

    // Update the source address
    fun updateSourceAddress(newAddress: String) {
        viewModelScope.launch {
            srcAddress.update { it.copy(value = newAddress) }
            isWritingSrcAddress = true
            writeByteToCharacteristic(sourceAddressCharacteristic, newAddress.hexToByteArray())
        }
    }

    // Update the priority
    fun updatePriority(newPriority: Int) {
        viewModelScope.launch {
            priority.emit(priority.value.copy(value = newPriority))
            // toByte keeps the low 8 bits, so 300 would be sent as 44.
            writeByteToCharacteristic(priorityCharacteristic, byteArrayOf(newPriority.toByte()))
        }
    }

    fun updateWritingStatus(status: Int) {
        viewModelScope.launch {
            writingStatus.emit(status)
        }
    }

    fun updateSelectedMode(mode: Int) {
        // selectedMode is not changed here; processOperationMode sets it from a read value.
        isLoading.value = mode == 2
        updateWritingStatus(0)
        // send only 0 and 2 value in operation mode characteristic
        writeByteToCharacteristic(
            operationModeCharacteristic,
            byteArrayOf((if (mode == 1) 0 else mode).toByte())
        )
    }

    fun onHexKeyPress(key: String) {
        viewModelScope.launch {
            when (writingStatus.value) {
                1 -> {
                    // An address is one byte, so input stops at two hex characters.
                    if (destAddress.value.value.length < 2) {
                        destAddress.update { it.copy(value = it.value + key) }
                    }
                }

                2 -> {
                    if (srcAddress.value.value.length < 2) {
                        srcAddress.update { it.copy(value = it.value + key) }
                    }
                }
            }
        }
    }

    fun onHexBackspace() {
        viewModelScope.launch {
            when (writingStatus.value) {
                1 -> {
                    // dropLast on an empty string leaves it empty.
                    destAddress.update { it.copy(value = it.value.dropLast(1)) }
                }

                2 -> {
                    srcAddress.update { it.copy(value = it.value.dropLast(1)) }
                }
            }
        }
    }

    fun onHexDelete() {
        viewModelScope.launch {
            when (writingStatus.value) {
                1 -> {
                    destAddress.update { it.copy(value = "") }
                }

                2 -> {
                    srcAddress.update { it.copy(value = "") }
                }
            }
        }
    }

    /**
     * padStart turns one digit into a full byte: "A" becomes "0A", written as 0x0A.
     */
    fun onHexDone() {
        viewModelScope.launch {
            when (writingStatus.value) {
                1 -> {
                    writeByteToCharacteristic(
                        destinationAddressCharacteristic,
                        destAddress.value.value.padStart(2, '0').hexToByteArray()
                    )
                }

                2 -> {
                    // Only the source write sets its flag here; the destination flag was set when
                    // writingStatus became 1.
                    isWritingSrcAddress = true
                    writeByteToCharacteristic(
                        sourceAddressCharacteristic,
                        srcAddress.value.value.padStart(2, '0').hexToByteArray()
                    )
                }
            }
            // Back at 0, key presses are ignored until editing starts again.
            updateWritingStatus(0)
        }
    }

    fun refreshMessage(userInitiated: Boolean = true) {
        retryCount = 0
        if (selectedMode.value != 2) {
            Toast.makeText(
                context,
                context.getString(R.string.change_mode_to_receive_and_then_try_again),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // This launch does not hold back the read below, so the clear may happen after the read is
        // issued.
        viewModelScope.launch {
            if (!autoUpdate.value && userInitiated) {
                isLoading.emit(true)
            }

            if (!autoUpdate.value && userInitiated) {
                message.emit(MessageData(fragmentCount = 0, data = ""))
            }
        }
        // Restarts the size comparison; totalSize keeps its last value until the next first chunk
        // replaces it.
        receivedSize = 0
        // Requires the message data characteristic to be known, or the !! throws.
        readCharacteristic(messageDataCharacteristic!!)
    }


    // unsubscribe from SharedFlow
    override fun onCleared() {
        super.onCleared()
        // Stops every collector started in observeData.
        viewModelScope.cancel()
    }

    fun autoRead() {
        // Only flips the checkbox state; autoUpdate is a separate flow not changed here.
        isAutoUpdateChecked.value = !isAutoUpdateChecked.value
    }

    fun disableNotification() {
        isLoading.value = false
        // Turns off notifications on control status only, not on message data.
        controlStatusCharacteristic?.let { writeDescriptor(it, false) }
    }

    fun stopReceiving() {
        viewModelScope.launch {
            updateWritingStatus(0)
            disableNotification()
            // Leaves 100 ms between the descriptor write and the mode write; the STOP byte goes
            // through updateSelectedMode, so its mode mapping and loading rule apply.
            delay(100)
            updateSelectedMode(OperationMode.STOP.data)
        }
    }


}

/*
 * Reads the ECU's flash block table one block at a time over Bluetooth GATT. startReadingBlocks
 * writes the current blockId; when that write completes, control status is written 0, and when
 * that completes, control status is read. Status 1 starts reading the remaining block
 * characteristics, each turned into a CharacteristicData; after the last one the block is emitted
 * in blockProperties, blockId goes up and the cycle repeats. Status 8, 14 or 15 stops reading, 8
 * and 15 with a FlashError; any other status reads control status again.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.zensanex.opensyde.di.BluetoothCharacteristicValue
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.di.RetryState
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.screens.FlashBlock
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.getStatus
import com.zensanex.opensyde.utils.getValue
import com.zensanex.opensyde.utils.name
import com.zensanex.opensyde.utils.toBestRepresentation
import com.zensanex.opensyde.utils.toInt
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

private const val TAG = "FlashBlockViewModel"

@HiltViewModel
class FlashBlockViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val repository: BluetoothRepository,
    @ApplicationContext val context: Context
) : BaseViewModel(bluetoothManager) {

    /**
     * Next block to request; clear sets it back to 0.
     */
    private var blockId = 0

    private var controlStatusCharacteristic: BluetoothGattCharacteristic? = null
    private var flashBlockCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Block property characteristics still to read for the current block; control status and block
     * ID are taken out of it.
     */
    private var characteristics = mutableListOf<BluetoothGattCharacteristic>()

    private val retryClicked = bluetoothManager.retryClicked
    private var characteristicWrite = repository.isWritingDone
    private var characteristicRead = repository.characteristic

    val blockProperties = MutableStateFlow<FlashBlock?>(null)
    val flashError = MutableStateFlow(
        FlashError()
    )

    /**
     * Properties read so far for the current block; every startReadingBlocks empties it.
     */
    private val properties = mutableListOf<CharacteristicData>()
    /**
     * Compose state; clear sets it to false.
     */
    val isReading = mutableStateOf(true)


    init {
        observeData()

    }

    private fun observeData() {
        viewModelScope.launch {
            // Only a retry whose subscriber contains "flash", in any case, restarts reading; a
            // non-retry state for Flash is posted right after.
            retryClicked.collectLatest { state ->
                if (state.retry && state.subscriber.contains("flash", ignoreCase = true)) {
                    startReadingBlocks()
                    bluetoothManager.retryClicked(RetryState(false, "Flash"))
                }
            }
        }
        viewModelScope.launch {

            characteristicRead.filterNotNull().filter { bluetoothCharacteristicValue ->
                val serviceUUID = bluetoothCharacteristicValue.characteristic.service.uuid
                serviceUUID == UUID.fromString(Constants.ECU_FLASH_BLOCK_INFO_SERVICE_UUID)
            }.distinctUntilChangedBy {
                it.value.getValue(it.characteristic)
            }
                .collectLatest { bluetoothCharacteristicValue ->
                    if (bluetoothCharacteristicValue.characteristic == controlStatusCharacteristic) {
                        // 8 and 15 show an error and stop, 14 stops quietly, 1 means the block can
                        // be read, and any other code reads control status again, polling until
                        // one of these arrives.
                        val statusCode = bluetoothCharacteristicValue.value.getValue(
                            bluetoothCharacteristicValue.characteristic
                        ).toInt()
                        if (statusCode in listOf(8, 15)) {
                            flashError.value = FlashError(
                                statusCode.getStatus() + " .Can't read blocks from ECU. Try again.",
                                true
                            )
                        }
                        if (statusCode == 1) {
                            readNextCharacteristic(characteristics)
                        } else if (statusCode in listOf(
                                8,
                                14,
                                15
                            )
                        ) {
                            clear()
                        } else readCharacteristic(bluetoothCharacteristicValue.characteristic)
                    } else processCharacteristic(bluetoothCharacteristicValue = bluetoothCharacteristicValue)
                }
        }

        viewModelScope.launch {
            characteristicWrite.filterNotNull().filter {
                // Only writes in the flash block info service are handled here.
                val serviceUUID = it.characteristic.service.uuid  ==UUID.fromString(Constants.ECU_FLASH_BLOCK_INFO_SERVICE_UUID)
                serviceUUID
            }.onEach {
                // Any failed write stops reading and shows its status text in the error dialog.
                if (it.status != BluetoothGatt.GATT_SUCCESS) {
                    clear()
                    flashError.value = FlashError(
                        it.status.getStatus() + " .Can't read blocks from ECU. Try again.",
                        true
                    )
                }
            }.filter {
                it.isWritingDone && it.status == BluetoothGatt.GATT_SUCCESS
            }
                .collectLatest { status ->
                    val characteristic = status.characteristic
                    // Block ID written, so control status gets 0; control status written, so it is
                    // read back for the status code.
                    if (characteristic == flashBlockCharacteristic) {
                        controlStatusCharacteristic?.let { writeByteToCharacteristic(it, byteArrayOf(0)) }
                    } else if (characteristic == controlStatusCharacteristic) {
                        readCharacteristic(controlStatusCharacteristic!!)
                    }

                }
        }
    }

    /**
     * Stops reading: isReading goes false, properties are emptied and blockId returns to 0, so the
     * next startReadingBlocks begins at block 0.
     */
    private fun clear() {
        isReading.value = false
        properties.clear()
        blockId = 0
    }

    /**
     * Prepares the read list for the block in blockId and writes that ID. UUIDs whose characters 4
     * to 7 are 0232, in any case, are left out, and control status and block ID are removed, so
     * only property characteristics remain. Without a block ID characteristic nothing is written.
     */
    fun startReadingBlocks() {

        isReading.value = true
        properties.clear()
        val ecuFlashBlockInfoServiceCharacteristics = repository.getECUFlashBlockInfoServiceCharacteristics()

        characteristics =
            ecuFlashBlockInfoServiceCharacteristics.filter { it.uuid.toString().slice(4..7).uppercase() != "0232" }
                .toMutableList()

        controlStatusCharacteristic =
            characteristics.find { it.uuid == Constants.controlStatusFlashInfoChar }.also {
                it?.let { found ->
                    characteristics.remove(found)
                }
            }

        flashBlockCharacteristic =
            characteristics.find { it.uuid == Constants.blockIdFlashInfoChar }.also {
                it?.let { found ->
                    characteristics.remove(found)
                }
            }

        // toByte wraps past 127, so block 128 is sent as byte 0x80.
        flashBlockCharacteristic?.let { writeByteToCharacteristic(it, byteArrayOf(blockId.toByte())) }
    }


    /**
     * Adds one property to the current block. After the last queued characteristic a copy of
     * properties is emitted, so the clear in the next startReadingBlocks cannot empty the emitted
     * block, and reading moves on to blockId + 1.
     */
    private suspend fun processCharacteristic(
        bluetoothCharacteristicValue: BluetoothCharacteristicValue,
    ) {
        val value = bluetoothCharacteristicValue.value.getValue(bluetoothCharacteristicValue.characteristic)
        val name = bluetoothCharacteristicValue.characteristic.uuid.name(context)

        // "Signature Valid" shows True when the value is 1 and False otherwise; "Additional Info"
        // is decoded as UTF-8 text.
        val shownValue = when (name) {
            "Additional Info" -> value.decodeToString()

            "Signature Valid" -> (value.toInt() == 1).toString().replaceFirstChar { it.uppercase() }
            else -> value.toBestRepresentation()
        }
        val charProperty = CharacteristicData(name, shownValue)
        properties.add(charProperty)
        if (characteristics.isNotEmpty()) {
            readNextCharacteristic(characteristics)
        } else {
            val newBlock = FlashBlock("", blockId.toString(), properties.toMutableList())
            blockProperties.emit(newBlock)
            blockId += 1
            startReadingBlocks()
        }
    }


}

/*
 * Connects to a device by address through the repository, then reads the characteristics of
 * service 0x180A and collects their decoded text in disData. processDeviceInformationService
 * starts two collectors. One copies the manager's connection state into connectionState. The other
 * takes each characteristic result from that service, decodes it and appends it unless its name is
 * already listed. Each handled result calls readNextCharacteristic again on the stored list, so
 * each result drives the next read. onCleared cancels both collectors.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.zensanex.opensyde.R
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.utils.convert16BitTo128BitUUID
import com.zensanex.opensyde.utils.getValue
import com.zensanex.opensyde.utils.name
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

private const val TAG = "MainViewModel"

@HiltViewModel
class MainViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val scanSettings: ScanSettings,
    val scanFilter: ScanFilter,
    private val bluetoothManager: BluetoothManager,
    private val repository: BluetoothRepository,
) : BaseViewModel(bluetoothManager) {

    val disData = MutableStateFlow<List<CharacteristicData>>(emptyList())
    private var disCharacteristics = mutableListOf<BluetoothGattCharacteristic>()

    /**
     * Holds -1 until the first state from the manager is collected.
     */
    val connectionState = MutableStateFlow(-1)

    private var connectionStateJob: Job? = null
    private var characteristicJob: Job? = null

    private fun observeData() {
        connectionStateJob = viewModelScope.launch {
            bluetoothManager.connectionState.collect {
                connectionState.emit(it)
            }
        }
        characteristicJob = viewModelScope.launch {
            // Only characteristics of the Device Information Service (0x180A)
            bluetoothManager.characteristic.filterNotNull().filter {
                // Uses the same UUID conversion as the getService lookup below, so both refer to
                // the same service.
                it.characteristic.service.uuid == convert16BitTo128BitUUID("180A")
            }.collect {
                processCharacteristicData(
                    it.characteristic, it.value
                )
            }
        }
    }

    fun connect(address: String) {
        // An empty address never reaches the repository. The user gets a toast instead.
        if (address.isNotEmpty()) repository.connect(address) else showToast(
            context,
            context.getString(R.string.not_able_to_connect_to_device_please_try_again)
        )
    }

    fun processDeviceInformationService() {
        observeData()
        val disService = repository.getService(convert16BitTo128BitUUID("180A"))
        // If the service is absent, no read starts and disData keeps its current contents.
        if (disService != null) {
            // Kept in a field so that processCharacteristicData can keep reading from the same
            // list.
            disCharacteristics =
                disService.characteristics.toMutableList()
            readNextCharacteristic(disCharacteristics)
        }
    }

    private suspend fun processCharacteristicData(
        characteristic: BluetoothGattCharacteristic, characteristicValue: ByteArray? = null
    ) {
        val name = characteristic.uuid.name(context)
        val value = characteristicValue.getValue(characteristic).decodeToString()
        val data = CharacteristicData(name = name, value = value)
        // Deduplicates by name. A repeated result for an already listed characteristic is dropped,
        // and the first value stays.
        if (disData.value.none { it.name == data.name }) {
            // Emits a new list, so the StateFlow sees a changed value.
            disData.emit(disData.value + data)
        }
        // Runs even when the result was dropped, so a duplicate does not stop the chain of reads.
        readNextCharacteristic(disCharacteristics)
    }

    override fun onCleared() {
        super.onCleared()
        connectionStateJob?.cancel()
        characteristicJob?.cancel()
        characteristicJob = null
        connectionStateJob = null
    }
}

/*
 * Forwards connection, service lookup and per-service characteristic requests to the injected
 * BluetoothManager and adds no logic of its own. Callers reach the manager's state fields through
 * this class, and every method returns whatever the manager returns.
 */
package com.zensanex.opensyde.repository

import com.zensanex.opensyde.di.BluetoothManager
import java.util.UUID
import javax.inject.Inject

class BluetoothRepository @Inject constructor(
    val bluetoothManager: BluetoothManager
) {


    /**
     * Each of these fields reads the manager's property once, when the repository is built, and
     * keeps that reference. If the manager later assigned a new object to one of those properties,
     * this class would still expose the old one.
     */
    val connectionState = bluetoothManager.connectionState
    val servicesDiscovered = bluetoothManager.servicesDiscovered
    val isWritingDone = bluetoothManager.isWritingDone
    val characteristic = bluetoothManager.characteristic
    val characteristicChanged = bluetoothManager.characteristicChanged
    val notificationChanged = bluetoothManager.notificationChanged
    val writeStatus = bluetoothManager.writeStatus

    /**
     * The address is passed on unchanged and is not checked here.
     */
    fun connect(address: String) = bluetoothManager.connectToDevice(address)

    fun disconnect() {
        bluetoothManager.disconnect()
    }

    fun getService(uuid: UUID) = bluetoothManager.getService(uuid)


    /**
     * Each getter below calls the manager anew, so its result reflects the manager at call time,
     * not at construction time.
     */
    fun getCANBusMonitorServiceCharacteristics() = bluetoothManager.getCANBusMonitorServiceCharacteristics()


    fun getECUInformationServiceCharacteristics() = bluetoothManager.getECUInformationServiceCharacteristics()


    fun getECUProgrammingInitializationServiceCharacteristics() =
        bluetoothManager.getECUProgrammingInitializationServiceCharacteristics()


    fun getECUProgrammingFlashingServiceCharacteristics() =
        bluetoothManager.getECUProgrammingFlashingServiceCharacteristics()


    fun getJPMonitoringServiceCharacteristics() = bluetoothManager.getJPMonitoringServiceCharacteristics()


    fun getHardWareServiceCharacteristics() = bluetoothManager.getHardWareServiceCharacteristics()

    fun getECUFlashBlockInfoServiceCharacteristics()= bluetoothManager.getECUFlashBlockInfoServiceCharacteristics()

}

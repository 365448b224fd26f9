/*
 * Routes each write-completion callback by characteristic UUID to the next step of the CAN
 * monitoring sequence on CanViewModel. Packet writes lead to an operation-mode write of 1 and
 * receive-filter writes to a write of 2. Operation-mode writes go to handleOperationMode, and
 * counter writes either continue a reset or read the counter back.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.di.WriteStatusMonitor
import com.zensanex.opensyde.utils.Constants

/** Dispatches write status callbacks to the CAN monitoring workflow. */
internal class WriteStatusDispatcher(private val model: CanViewModel) {

    suspend operator fun invoke(monitor: WriteStatusMonitor) {
        val uuid = monitor.characteristic.uuid
        // When the configured box is null, every branch except the reset path does nothing; UUIDs
        // that match no branch are ignored.
        val configuredBox = model.configuredMsgBox

        when (uuid) {
            Constants.mb1OperationMode,
            Constants.mb2OperationMode,
            Constants.mb3OperationMode,
            Constants.mb4OperationMode -> configuredBox?.let {
                model.handleOperationMode(it, monitor.characteristic)
            }

            Constants.mb1Packet,
            Constants.mb2Packet,
            Constants.mb3Packet,
            Constants.mb4Packet -> configuredBox?.let {
                model.writeOperationMode(it, 1)
            }

            Constants.mb1RxFilter,
            Constants.mb2RxFilter,
            Constants.mb3RxFilter,
            Constants.mb4RxFilter -> configuredBox?.let {
                model.writeOperationMode(it, 2)
            }

            Constants.mb1Counter,
            Constants.mb2Counter,
            Constants.mb3Counter,
            Constants.mb4Counter -> {
                if (model.isResetting) {
                    // Each counter-write callback zeroes the next queued counter characteristic in
                    // list order, so the reset moves forward one write at a time.
                    if (model.counterCharacteristics.isNotEmpty()) {
                        model.writeByteToCharacteristic(
                            model.counterCharacteristics.removeAt(0),
                            byteArrayOf(0)
                        )
                    } else {
                        // The flags are cleared before the service is processed again, so
                        // ReadDoneFilterFlow drops values until doneReading is set again.
                        model.isResetting = false
                        model.doneReading = false
                        model.processCanBusMonitoringService()
                    }
                } else {
                    configuredBox?.counter?.let { model.readCharacteristic(it) }
                }
            }
        }
    }
}

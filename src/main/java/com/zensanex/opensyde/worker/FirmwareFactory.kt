/*
 * Supplies WorkManager with FirmwareWorkManager instances that carry the injected Bluetooth
 * manager and repository, which WorkManager's default reflection-based factory cannot pass to a
 * worker's constructor. The factory itself is built through its javax.inject constructor.
 */
package com.zensanex.opensyde.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.repository.BluetoothRepository
import javax.inject.Inject

/**
 * The WorkerFactory that MyApplication hands to WorkManager: it builds FirmwareWorkManager with
 * the app's Bluetooth objects.
 */
class FirmwareFactory @Inject constructor(
    private val manager: BluetoothManager,
    private val repository: BluetoothRepository
) : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = when (workerClassName) {
        // WorkManager passes the worker's fully qualified class name, so the match is on
        // Class.name and not on the simple name.
        FirmwareWorkManager::class.java.name ->
            FirmwareWorkManager(appContext, workerParameters, repository, manager)
        // null hands other workers to WorkManager's default factory
        else -> null
    }
}

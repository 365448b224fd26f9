/*
 * Registers Hilt providers in the application-wide component. The Bluetooth manager, adapter and
 * repository are created once per app, while the scan filter and settings are rebuilt on each
 * injection.
 */
package com.zensanex.opensyde.di

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.utils.Constants
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Platform Bluetooth objects and the scan setup of the device selection screen.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Uses the application context, so this singleton never holds a reference to an activity.
     */
    @Provides
    @Singleton
    fun provideBluetoothManager(@ApplicationContext context: Context): android.bluetooth.BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager

    @Provides
    @Singleton
    fun providesBluetoothAdapter(bluetoothManager: android.bluetooth.BluetoothManager): BluetoothAdapter =
        bluetoothManager.adapter

    @Provides
    @Singleton
    fun providesBluetoothRepository(bluetoothManager: BluetoothManager): BluetoothRepository =
        BluetoothRepository(bluetoothManager)

    // Only adapters advertising the CAN over BT service are reported by the scan.
    @Provides
    fun providesScanFilter(): ScanFilter = ScanFilter.Builder()
        .setServiceUuid(ParcelUuid.fromString(Constants.ADVERTISING_SERVICE_UUID))
        .build()

    /**
     * Low-latency mode scans at the highest duty cycle. It finds devices fastest and uses the most
     * power, which fits the short 4000 ms scan on the selection screen.
     */
    @Provides
    fun providesScanSettings(): ScanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build()
}

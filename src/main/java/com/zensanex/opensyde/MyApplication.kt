/*
 * Builds WorkManager's configuration around the injected FirmwareFactory, so WorkManager creates
 * its workers through that factory. WorkManager is initialized with it when the application is
 * created.
 */
package com.zensanex.opensyde

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import com.zensanex.opensyde.worker.FirmwareFactory
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class MyApplication : Hilt_MyApplication(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: FirmwareFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        super.onCreate()
        // The getter reads the lateinit workerFactory, which throws until injected, so this call
        // must stay after super.onCreate.
        WorkManager.initialize(this, workManagerConfiguration)
    }
}

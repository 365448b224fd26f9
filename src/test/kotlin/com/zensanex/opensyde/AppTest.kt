package com.zensanex.opensyde

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.work.impl.WorkManagerImpl
import com.zensanex.opensyde.standin.StandInAdapter
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.zensanex.opensyde.utils.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/**
 * Every test starts the app anew, and MyApplication initializes WorkManager in onCreate, which
 * may happen once per process: the test forgets the instance again afterwards. The settings'
 * DataStore too is one per process, and each test starts with none set.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun standInAdapterInRange() {
        StandInAdapter.reset()
        // runBlocking waits until the clear has been written, so the app opened next reads no
        // leftover settings.
        runBlocking { ApplicationProvider.getApplicationContext<android.content.Context>().dataStore.edit { it.clear() } }
    }

    @After
    fun forgetWorkManager() {
        // Compose hears of state written outside a composition on the main thread: let it, before
        // the next test starts with a new main thread queue
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idle()
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            // Both fields are static, so set takes a null receiver. With both fields null, the
            // next app start can initialize WorkManager again.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }
}

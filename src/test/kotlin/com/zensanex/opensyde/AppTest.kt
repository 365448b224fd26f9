package com.zensanex.opensyde

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.work.impl.WorkManagerImpl
import com.zensanex.opensyde.standin.StandInAdapter
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/**
 * Every test starts the app anew, and MyApplication initializes WorkManager in onCreate, which
 * may happen once per process: the test forgets the instance again afterwards.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun standInAdapterInRange() = StandInAdapter.reset()

    @After
    fun forgetWorkManager() {
        // Compose hears of state written outside a composition on the main thread: let it, before
        // the next test starts with a new main thread queue
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idle()
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }
}

package com.zensanex.opensyde

import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Every test starts the app anew, and MyApplication initializes WorkManager in onCreate, which
 * may happen once per process: the test forgets the instance again afterwards.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun forgetWorkManager() {
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }
}

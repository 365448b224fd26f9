package com.zensanex.opensyde.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.zensanex.opensyde.utils.PrefManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class SplashActivity : Hilt_SplashActivity() {
    @Inject
    lateinit var prefManager: PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // From API 31 the system splash screen API shows the splash, installed before
        // super.onCreate as it requires; older versions draw the Compose SplashScreen below instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen()
        }
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            setContent { SplashScreen() }
        }

        // Waits 1000 ms before older versions leave, so the Compose splash stays visible; on API
        // 31+ there is no extra wait.
        window.decorView.postDelayed({
            lifecycleScope.launch(Dispatchers.Main) {
                // Fetch the selected device from preferences
                prefManager.device.collectLatest {
                    // Start the DeviceSelectionActivity
                    val intent = Intent(this@SplashActivity, DeviceSelectionActivity::class.java)
                    startActivity(intent)
                    // Finishing keeps SplashActivity off the back stack, so Back does not return
                    // to the splash.
                    finish() // Close SplashActivity
                }
            }
        }, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 0L else 1000L) // No extra delay when the system splash screen API is available
    }
}

/*
 * Lets the user pick a Bluetooth LE device, connect to it through the repository, and move on to
 * MainActivity. The chosen address is saved in preferences, and the repository is asked to connect
 * while a blocking progress dialog is shown. Two collectors share state: one copies each
 * connection state into a field, and the other reads that field whenever service discovery is
 * reported. Navigation happens only when that read finds the device connected. If Bluetooth is
 * off, a system enable request is shown, and a flag keeps a second request from being stacked on
 * top of a pending one.
 */
package com.zensanex.opensyde.activity

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.zensanex.opensyde.R
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.theme.BLETheme
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.PrefManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class DeviceSelectionActivity : Hilt_DeviceSelectionActivity() {

    @Inject lateinit var bluetoothAdapter: BluetoothAdapter
    @Inject lateinit var repository: BluetoothRepository
    @Inject lateinit var prefManager: PrefManager

    private var mProgressDialog: Dialog? = null
    private var isBluetoothDialogAlreadyShown = false
    /**
     * Stays -1 until the first emission from connectionState. It is only compared with
     * BluetoothGatt.STATE_CONNECTED.
     */
    private var connectionState = -1
    /**
     * Set in connectToDevice just before connect is called. It is read when discovery completes,
     * to build the MainActivity extras.
     */
    private lateinit var device: BLEDevice

    /**
     * Clears the pending flag first so the request can be launched again. If the user declines,
     * showBluetoothDialog runs at once and asks again while the adapter is still off.
     */
    private val startBluetoothIntentForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            isBluetoothDialogAlreadyShown = false
            if (result.resultCode != RESULT_OK) showBluetoothDialog()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BLETheme {
                Scaffold { padding ->
                    DeviceSelectionScreen(
                        onSystemEvent = { showBluetoothDialog() },
                        connectToDevice = { dev ->
                            lifecycleScope.launch {
                                // A stored bus network is cleared when the chosen device differs
                                // from the stored one, which is read before it is replaced.
                                if (prefManager.device.first() != dev.device.address) {
                                    prefManager.setBusNetwork("")
                                }
                                prefManager.setDevice(dev.device.address)
                            }
                            showProgressDialog()
                            device = dev
                            repository.connect(dev.device.address)
                        },
                        modifier = Modifier.padding(padding)
                    )
                }
            }
        }

        // Caches the latest state because the discovery collector checks it only when
        // servicesDiscovered emits. If discovery is reported before the state reaches connected,
        // nothing happens until servicesDiscovered emits again.
        lifecycleScope.launch {
            repository.connectionState.collect { state ->
                connectionState = state
            }
        }

        // Open the main screen once the device is connected and its services are discovered
        lifecycleScope.launch {
            repository.servicesDiscovered.collectLatest { isDiscovered ->
                if (connectionState == BluetoothGatt.STATE_CONNECTED && isDiscovered) {
                    hideProgressDialog()
                    val intent = Intent(this@DeviceSelectionActivity, MainActivity::class.java)
                    intent.putExtra(Constants.DEVICE_ADDRESS, device.device.address)
                    intent.putExtra(
                        Constants.DEVICE_NAME,
                        device.device.name ?: device.deviceName ?: "",
                    )
                    startActivity(intent)
                    // Finishing removes this screen from the back stack, so going back from
                    // MainActivity does not return here.
                    finish()
                }
            }
        }
    }

    private fun showBluetoothDialog() {
        // The flag is set after the launch. Repeated system events then cannot open more requests
        // until the result callback clears it.
        if (!bluetoothAdapter.isEnabled && !isBluetoothDialogAlreadyShown) {
            val intentBtEnabled = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startBluetoothIntentForResult.launch(intentBtEnabled)
            isBluetoothDialogAlreadyShown = true
        }
    }

    private fun showProgressDialog(message: String = "Connecting to device...") {
        // One dialog instance is built lazily on the first call and reused after that.
        if (mProgressDialog != null) {
            if (!mProgressDialog!!.isShowing) mProgressDialog!!.show()
        } else {
            mProgressDialog = Dialog(this).apply {
                window?.run {
                    // requestFeature has to come before setContentView, or the window rejects it.
                    requestFeature(Window.FEATURE_NO_TITLE)
                    setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                    setDimAmount(0.2f)
                }
                setContentView(R.layout.layout_loading_dialog)
                findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener {
                    // Disconnecting also ends a connection attempt that is still under way.
                    repository.disconnect()
                    hideProgressDialog()
                }
                // Back presses and outside touches cannot close the dialog. The cancel button and
                // a completed connection are the only ways out.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
            if (!mProgressDialog!!.isShowing) mProgressDialog?.show()
        }
    }

    private fun hideProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        mProgressDialog?.let { if (it.isShowing) it.dismiss() }
    }
}

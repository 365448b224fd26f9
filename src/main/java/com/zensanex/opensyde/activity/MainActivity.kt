/*
 * Hosts the Compose UI for a connected device and keeps it in step with the Bluetooth link.
 * onCreate renders MainApp with shared state holders, then starts three collectors: connection
 * state toggles the connection dialog, service discovery hides the progress dialog and sends a
 * retry to the current screen, and bluetoothManager events set the keyboard flag. A retry
 * reconnects to the address in the launching intent behind a progress dialog whose cancel button
 * disconnects and returns to device selection.
 */
package com.zensanex.opensyde.activity

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.zensanex.opensyde.R
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.di.RetryState
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.theme.BLETheme
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.viewmodel.ECUViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    private val ecuViewModel: ECUViewModel by viewModels()
    /**
     * Stays -1 until the first connection-state emission, so discovery events that arrive before
     * any state is known are ignored.
     */
    private var connectionState: Int = -1
    private val showConnectionDialog = mutableStateOf(false)
    private val isKeyboardOpen = mutableStateOf(false)
    /**
     * Set when the enable request launches and cleared in its result callback, so repeated system
     * events cannot stack several requests.
     */
    private var isBluetoothDialogAlreadyShown = false
    /**
     * Sent as the subscriber in RetryState once services are discovered.
     */
    private val currentScreen = mutableStateOf("")

    private val startBluetoothIntentForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            isBluetoothDialogAlreadyShown = false
            // Any result other than RESULT_OK asks again at once. showBluetoothDialog does nothing
            // if the adapter has been enabled in the meantime.
            if (result.resultCode != Activity.RESULT_OK) {
                showBluetoothDialog()
            }
        }

    @Inject
    lateinit var bluetoothAdapter: BluetoothAdapter

    @Inject
    lateinit var repository: BluetoothRepository

    @Inject
    lateinit var bluetoothManager: BluetoothManager

    private var mProgressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BLETheme {
                MainApp(
                    showConnectionDialog = showConnectionDialog,
                    isKeyboardOpen = isKeyboardOpen,
                    currentScreen = currentScreen,
                    ecuViewModel = ecuViewModel,
                    onSystemEvent = ::showBluetoothDialog,
                    onRetry = {
                        intent?.getStringExtra(Constants.DEVICE_ADDRESS)?.let {
                            // Runs only when the launching intent carries a DEVICE_ADDRESS extra;
                            // otherwise the retry does nothing. The dialog stays up until services
                            // are discovered while connected.
                            showProgressDialog(getString(R.string.reconnecting_to_device))
                            repository.connect(it)
                        }
                    },
                    fragmentManager = supportFragmentManager
                )
            }
        }

        lifecycleScope.launch {
            repository.connectionState.collect { state ->
                connectionState = state
                // Every state other than connected, such as connecting or disconnecting, shows the
                // connection dialog.
                showConnectionDialog.value = state != BluetoothProfile.STATE_CONNECTED
            }
        }
        lifecycleScope.launch {
            // Reads connectionState as written by the collector above. Both collectors run in
            // lifecycleScope, whose dispatcher is the main thread.
            repository.servicesDiscovered.collectLatest { isDiscovered ->
                if (connectionState == BluetoothProfile.STATE_CONNECTED && isDiscovered) {
                    hideProgressDialog()
                    // Retries only while the connection dialog is hidden, which means the last
                    // state seen was connected.
                    if (!showConnectionDialog.value) {
                        bluetoothManager.retryClicked(RetryState(retry = true, subscriber = currentScreen.value))
                    }
                }
            }
        }
        lifecycleScope.launch {
            // The emitted flag is copied into isKeyboardOpen unchanged.
            bluetoothManager.events.collect { isDialogOpen ->
                isKeyboardOpen.value = isDialogOpen
            }
        }
    }

    private fun showBluetoothDialog() {
        if (!bluetoothAdapter.isEnabled && !isBluetoothDialogAlreadyShown) {
            val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startBluetoothIntentForResult.launch(enableBluetoothIntent)
            isBluetoothDialogAlreadyShown = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mProgressDialog?.dismiss()
        // Removes every notification this app has posted when the activity is destroyed.
        NotificationManagerCompat.from(this).cancelAll()
    }

    /**
     * Only one dialog is ever created. Later calls just show it again and keep the message from
     * the first call, because the text is set only on creation.
     */
    private fun showProgressDialog(message: String = getString(R.string.connecting_to_device)) {
        if (mProgressDialog != null) {
            if (!mProgressDialog!!.isShowing) {
                mProgressDialog?.show()
            }
        } else {
            val dialog = Dialog(this)
            dialog.window?.apply {
                // Must come before setContentView, since a window feature cannot be requested once
                // content is set.
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setDimAmount(0.2f)
            }
            dialog.setContentView(R.layout.layout_loading_dialog)
            val btnCancel = dialog.findViewById<MaterialButton>(R.id.btn_cancel)
            val txtMessage = dialog.findViewById<MaterialTextView>(R.id.txtMessage)
            txtMessage.text = message
            btnCancel.setOnClickListener {
                // Disconnects, which also ends a reconnection still under way, then leaves for
                // device selection.
                repository.disconnect()
                hideProgressDialog()

                // Start Device Selection Activity and finish this activity
                Intent(this@MainActivity, DeviceSelectionActivity::class.java).apply {
                    // Clears activities above an existing DeviceSelectionActivity instead of
                    // stacking a new one on top of this one.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                }.also {
                    startActivity(it)
                }
                finish()
            }

            // The dialog can be closed only by its cancel button or by hideProgressDialog, not by
            // back or an outside tap.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            mProgressDialog = dialog
            if (!dialog.isShowing) {
                mProgressDialog?.show()
            }
        }
    }

    private fun hideProgressDialog() {
        // Does nothing if no dialog has been created yet or it is already hidden.
        if (null != mProgressDialog && mProgressDialog!!.isShowing) {
            mProgressDialog?.dismiss()
        }
    }

}

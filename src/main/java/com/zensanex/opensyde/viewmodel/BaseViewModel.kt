package com.zensanex.opensyde.viewmodel

import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zensanex.opensyde.activity.DeviceSelectionActivity
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.PrefManager
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.text.toHexString

private const val TAG = "BaseViewModel"

abstract class BaseViewModel(private val bluetoothManager: BluetoothManager) : ViewModel() {

    private var prefManager: PrefManager? = null
    private var toast: Toast? = null
    private var currentToastMessage: String? = null
    private var toastJob: Job? = null

    /**
     * Android GATT runs one operation at a time, so each call starts a single read from the head
     * of the list. An empty list does nothing.
     */
    internal fun readNextCharacteristic(list: MutableList<BluetoothGattCharacteristic>) {
        if (list.isNotEmpty()) {
            val char = list.removeAt(0)
            bluetoothManager.gatt?.readCharacteristic(char)
        }
    }

    internal fun showToast(context: Context, msg: String) {
        // Initialize prefManager if not already initialized
        if (prefManager == null) {
            prefManager = PrefManager(context)
        }

        // Cancel any existing toast job
        toastJob?.cancel()

        // Start a new coroutine that reads the current diagnosticsMode value
        toastJob = viewModelScope.launch {
            // Only the first value of diagnosticsMode is read. If the flow ends without emitting,
            // no toast is shown.
            prefManager?.diagnosticsMode?.firstOrNull()?.let { diagnosticsMode ->

                // Log the event
                Log.d(TAG, "showToast: $msg, diagnosticsMode: $diagnosticsMode")

                // Check if diagnosticsMode is enabled and the message differs from the current one
                if (diagnosticsMode && msg != currentToastMessage) {
                    // Set the current message to prevent duplicate toasts
                    currentToastMessage = msg

                    // Show or cancel the existing toast on the Main dispatcher
                    withContext(Dispatchers.Main) {
                        // Cancel any existing visible toast
                        toast?.cancel()

                        // Create and show the new toast
                        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                        toast?.show()

                        delay(0L)

                        // Reset the current toast and message
                        toast = null
                        currentToastMessage = null
                    }
                }
            }
        }
    }

    internal fun writeDescriptor(characteristic: BluetoothGattCharacteristic, enable: Boolean = true) {
        // Check if the characteristic supports notifications or indications
        if (isNotificationSupported(characteristic)) {
            try {
                // Tell the system to start notifying for this characteristic
                bluetoothManager.gatt?.setCharacteristicNotification(characteristic, enable)

                // Get the Client Characteristic Configuration descriptor
                val descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
                if (descriptor != null) {
                    // Check if the notification is already enabled
                    if (enable && descriptor.value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true) {
                        Log.d(TAG, "writeDescriptor: Notification is already enabled")
                    } else {
                        // Notification is not enabled, so enable it, or disable it when asked to
                        writeNotificationDescriptor(descriptor, enable)
                    }
                } else {
                    // Descriptor not found
                    Log.d(TAG,  "BLE: Descriptor not found for characteristic ${characteristic.uuid}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error writing descriptor for ${characteristic.uuid}: ${e.localizedMessage}", e)
            }
        } else {
            Log.d(TAG,"writeDescriptor: Notification not supported for characteristic ${characteristic.uuid}")
        }
    }

    // Checks if the characteristic supports notifications or indications
    private fun isNotificationSupported(characteristic: BluetoothGattCharacteristic): Boolean {
        // Infix `and` binds tighter than `!=`, so this is (properties and NOTIFY) != 0. For
        // example, properties 0x12 has NOTIFY (0x10) set.
        val supportsNotifications = characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0
        val supportsIndications = characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0

        if (!supportsNotifications && !supportsIndications) {
            Log.d(TAG,"Characteristic ${characteristic.uuid} does not support notifications or indications.")
        }

        return supportsNotifications || supportsIndications
    }

    // A helper function to write the notification descriptor: notifications, or indications for a
    // characteristic that only indicates, or the disable value
    private fun writeNotificationDescriptor(descriptor: BluetoothGattDescriptor, enable: Boolean) {
        val value = when {
            !enable -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            descriptor.characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 -> Constants.ENABLE_NOTIFICATION_VALUE
            else -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        }
        try {
            // From Android 13 the value is passed directly and the result is a status int. Earlier
            // versions need the value set on the descriptor first and return a Boolean. With no
            // gatt, the result is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Use the new API for Android 13+
                val result = bluetoothManager.gatt?.writeDescriptor(
                    descriptor,
                    value
                )
                Log.d(TAG,"Written notification descriptor for ${descriptor.characteristic.uuid} $result")
            } else {
                // Use the old API for Android versions below 13
                descriptor.value = value
                val result = bluetoothManager.gatt?.writeDescriptor(descriptor)
                Log.d(TAG,"Written notification descriptor for ${descriptor.characteristic.uuid} $result")
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error writing descriptor: ${e.localizedMessage}", e)
        }
    }

    // Function to write a ByteArray (byte data) to a characteristic
    internal fun writeByteToCharacteristic(
        characteristic: BluetoothGattCharacteristic?,
        byteArray: ByteArray
    ) {
        // Check if the characteristic is null
        if (characteristic == null) {
            Log.d(TAG, "writeByteToCharacteristic: Characteristic is null")
            return
        }

        // Check if the characteristic supports writing of any type
        if (characteristic.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0) {
            Log.d(TAG, "writeByteToCharacteristic: ${byteArray.toHexString()}")
            // Send the byte data
            writeToCharacteristicBytes(characteristic, byteArray)
        } else {
            Log.d(
                TAG,
                "Characteristic ${characteristic.uuid} does not support writing"
            )
        }
    }

    // Helper method to write byte data to the characteristic
    private fun writeToCharacteristicBytes(
        characteristic: BluetoothGattCharacteristic?,
        byteArray: ByteArray
    ) {
        // Log the writing process
        Log.d(
            TAG,
            "Writing byte data to characteristic ${characteristic?.uuid}: ${byteArray.toHexString()}"
        )

        val writeType =
            when {
                // If it's a signed write, use signed write type (that uses byte data)
                characteristic!!.properties and BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE != 0 -> BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
                // Check if the characteristic supports a "no response" write (typically for unsigned data)
                characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0
                -> BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE

                // Write with response for characteristics supporting regular writes
                characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0
                -> BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT

                // Otherwise fall back to signed write
                else -> BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
            }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Use the new API for Android 13+; it leaves the cached value alone, so it is set
                // here too for the write-completion handlers that read it
                @Suppress("DEPRECATION")
                characteristic.value = byteArray
                bluetoothManager.gatt?.writeCharacteristic(characteristic, byteArray, writeType)
            } else {
                @Suppress("DEPRECATION")
                // Use the old API for older Android versions
                characteristic.value = byteArray
                // Set write type
                characteristic.writeType = writeType
                bluetoothManager.gatt?.writeCharacteristic(characteristic)
            }
        } catch (e: Exception) {
            Log.e(
                TAG,
                "Error writing byte data to characteristic: ${e.localizedMessage}", e
            )
        }

    }

    internal fun readCharacteristic(char: BluetoothGattCharacteristic) {
        bluetoothManager.gatt?.readCharacteristic(char)
    }

    // Method to disconnect from the GATT server
    fun disconnect(activity: Activity?) {
        bluetoothManager.disconnect()

        // With a null activity, only the Bluetooth link is closed.
        activity?.let{
            val intent = Intent(activity, DeviceSelectionActivity::class.java).apply {
                // Start in a new task and clear the activities above the device selection screen
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            activity.startActivity(intent)
        }
        activity?.finish()  // Close the current activity
    }

}

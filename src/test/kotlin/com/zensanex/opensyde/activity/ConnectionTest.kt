/*
 * Tests the connection lifecycle through the UI: the permission gate, Bluetooth switched off, a
 * lost link retried until the adapter returns, and a cancelled reconnection. StandInUser drives
 * the screens and answers system requests, while StandInAdapter plays the Bluetooth side. The user
 * is lazy, so it is built inside each test once the compose rule is in place.
 */
package com.zensanex.opensyde.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.standin.StandInAdapter
import com.zensanex.opensyde.standin.StandInHardware
import com.zensanex.opensyde.standin.StandInUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class ConnectionTest : AppTest() {
    @get:Rule val rule = createEmptyComposeRule()
    private val user by lazy { StandInUser(rule) }

    @After fun close() = user.close()

    private fun connect() {
        user.openHome()
    }

    @Test
    fun thePermissionGateShowsUntilThePermissionsAreGranted() {
        user.openApp()
        assertTrue(user.sees("Permissions required by this app", "Grant permissions", "App settings"))
        // Refusing keeps the gate up, so the device list does not appear.
        user.tap("Grant permissions")
        user.allowPermissions(allow = false)
        assertTrue(user.seesNo("Available Devices"))
        // Continue asks again, and this time the permissions are granted.
        user.tap("Continue")
        user.allowPermissions()
        assertTrue(user.sees("Available Devices"))
        assertTrue(user.seesNo("Permissions required by this app"))
    }

    @Test
    fun bluetoothSwitchedOffAsksToSwitchItOnAgainUntilAccepted() {
        connect()
        StandInAdapter.bluetoothOff()
        user.settle()
        assertEquals(listOf(BluetoothAdapter.ACTION_REQUEST_ENABLE), user.requests.map { it.second.action })
        // another state change while the prompt is open asks nothing more
        StandInAdapter.bluetoothOff()
        user.settle()
        assertEquals(1, user.requests.size)
        // A cancelled answer still leaves one request standing, so the app keeps asking until the
        // user accepts.
        user.answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED)
        assertEquals(1, user.requests.size)
        // Only acceptance, followed by the adapter turning on, leaves no request open.
        user.answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_OK)
        StandInAdapter.bluetoothOn()
        user.settle()
        assertTrue(user.requests.isEmpty())
    }

    @Test
    fun aLostLinkIsRetriedUntilTheAdapterIsBackAndTheScreenReadsAgain() {
        connect()
        user.tap("Settings")
        assertTrue(user.sees("500000"))
        StandInAdapter.dropLink()
        // meanwhile bus 1 is set to another speed on the adapter
        StandInAdapter.characteristic(StandInAdapter.custom("0110")).value = StandInHardware.bytes(1_000_000, 3)
        user.settle()
        assertTrue(user.sees("Oops", "Retry"))
        user.tap("Retry")
        assertTrue(user.sees("Reconnecting to device"))
        StandInAdapter.comeBack()
        user.settle(1000)
        assertNotNull(StandInAdapter.connected)
        assertTrue(user.seesNo("Oops"))
        assertTrue(user.seesNo("Reconnecting to device"))
        // The app stays on MainActivity and Settings now shows 1000000, so the adapter was read
        // again after reconnecting.
        assertTrue(user.activity is MainActivity)
        assertTrue(user.sees("1000000"))
    }

    @Test
    fun cancellingTheReconnectionGoesBackToDeviceSelection() {
        connect()
        StandInAdapter.dropLink()
        user.settle()
        user.tap("Retry")
        // Cancel wins even though the adapter comes back right after: the app returns to device
        // selection with no connection.
        user.tap("Cancel")
        StandInAdapter.comeBack()
        user.settle(1000)
        assertTrue(user.activity is DeviceSelectionActivity)
        assertNull(StandInAdapter.connected)
    }
}

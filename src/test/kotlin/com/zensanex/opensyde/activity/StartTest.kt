/*
 * Tests the path from app start to the home screen: the scanned device list, connecting to the
 * adapter both in and out of range, and the home menu with Disconnect. openDeviceSelection passes
 * the permission gate first, and each test arranges StandInAdapter before or between its taps.
 */
package com.zensanex.opensyde.activity

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.standin.Advertiser
import com.zensanex.opensyde.standin.StandInAdapter
import com.zensanex.opensyde.standin.StandInUser
import com.zensanex.opensyde.utils.Constants
import com.zensanex.opensyde.utils.PrefManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class StartTest : AppTest() {
    @get:Rule val rule = createEmptyComposeRule()
    private val user by lazy { StandInUser(rule) }

    @After fun close() = user.close()

    private fun openDeviceSelection() {
        user.openApp()
        user.tap("Grant permissions")
        user.allowPermissions()
    }

    @Test
    fun deviceSelectionListsTheScanStrongestFirstAndRescans() {
        // Two extra advertisers: an unnamed one offering the service UUID, and a stronger named
        // one without it.
        StandInAdapter.advertisers += Advertiser("AA:BB:CC:DD:EE:01", null, -80, Constants.ADVERTISING_SERVICE_UUID)
        StandInAdapter.advertisers += Advertiser("AA:BB:CC:DD:EE:02", "Headset", -30, null)
        openDeviceSelection()
        assertTrue(user.activity is DeviceSelectionActivity)
        val texts = user.texts()
        // Headset, which lacks the service UUID, is not listed despite its -30. The unnamed device
        // shows as Unknown Device, and the rows run strongest first, -48 before -80.
        assertEquals(
            listOf("CAN over BT Adapter", Constants.DEVICE_ADDRESS, "-48", "Unknown Device", "AA:BB:CC:DD:EE:01", "-80"),
            texts.drop(texts.indexOf("Available Devices") + 1)
        )
        // the scan runs 4 s, then Refresh scans again
        assertTrue(user.seesNo("Refresh"))
        user.settle(4000)
        // Index 1 is the unnamed advertiser, as the next check shows, so the rescan must drop it.
        StandInAdapter.advertisers.removeAt(1)
        user.tap("Refresh")
        assertTrue(user.seesNo("Unknown Device"))
        assertTrue(user.sees("CAN over BT Adapter"))
        // Bluetooth switched off: Refresh scans for nothing, and the screen is left while it does
        StandInAdapter.bluetoothOff()
        user.settle(4000)
        user.tap("Refresh")
        user.back()
    }

    @Test
    fun tappingTheAdapterStoresItConnectsAndOpensHome() {
        openDeviceSelection()
        // out of range the connecting dialog stays up; Cancel ends the attempt
        StandInAdapter.dropLink()
        user.tap("CAN over BT Adapter")
        assertTrue(user.sees("Connecting to device…"))
        // The chosen address is stored while the attempt is still running.
        assertEquals(Constants.DEVICE_ADDRESS, runBlocking { PrefManager(ApplicationProvider.getApplicationContext<Context>()).device.first() })
        user.tap("Cancel")
        // The adapter returning after Cancel must not revive the attempt.
        StandInAdapter.comeBack()
        user.settle(1000)
        assertTrue(user.seesNo("Connecting to device…"))
        assertNull(StandInAdapter.connected)
        assertTrue(user.activity is DeviceSelectionActivity)

        user.tap("CAN over BT Adapter")
        val main = user.activity
        assertTrue(main is MainActivity)
        // Each constant serves both as the extra's key and as its expected value.
        assertEquals(Constants.DEVICE_ADDRESS, main.intent.getStringExtra(Constants.DEVICE_ADDRESS))
        assertEquals(Constants.DEVICE_NAME, main.intent.getStringExtra(Constants.DEVICE_NAME))
    }

    @Test
    fun homeOffersTheMenusSettingsAndDisconnect() {
        openDeviceSelection()
        user.tap("CAN over BT Adapter")
        assertTrue(user.sees("CAN Bus Monitor", "J1939 TP Monitor", "OpenSYDE", "Diagnostics"))
        user.tap("Settings")
        assertTrue(user.seesNo("CAN Bus Monitor"))
        user.back()
        // Disconnect ends the connection and goes back to device selection.
        user.tap("Disconnect")
        assertNull(StandInAdapter.connected)
        assertTrue(user.activity is DeviceSelectionActivity)
    }
}

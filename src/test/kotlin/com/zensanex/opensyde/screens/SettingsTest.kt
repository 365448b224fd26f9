/*
 * Exercises the Settings page against StandInAdapter and the app's PrefManager: the CAN bus
 * network, the bus speeds and their auto detection, the diagnostics switch, the readings, and the
 * About pages. Each change is checked where it lands as well as on screen. The network goes to
 * characteristic 0120 and the preferences, and the bus 1 speed goes to 0110. openSettings waits a
 * second after its tap, so the values read from the adapter have shown before a test looks.
 */
package com.zensanex.opensyde.screens

import android.content.Context
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.standin.StandInAdapter
import com.zensanex.opensyde.standin.StandInAdapter.custom
import com.zensanex.opensyde.standin.StandInCanBus
import com.zensanex.opensyde.standin.StandInHardware
import com.zensanex.opensyde.standin.StandInUser
import com.zensanex.opensyde.utils.PrefManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class SettingsTest : AppTest() {
    @get:Rule val rule = createEmptyComposeRule()
    private val user by lazy { StandInUser(rule) }
    /**
     * Reads the same preferences the app writes, through the application context.
     */
    private val prefs = PrefManager(ApplicationProvider.getApplicationContext<Context>())

    @After fun close() = user.close()

    private fun openSettings() {
        user.openHome()
        user.tap("Settings")
        user.settle(1000)
    }

    @Test
    fun choosingBus2IsConfirmedWrittenAndKept() {
        openSettings()
        assertTrue(user.sees("Bus 1"))
        user.tap("CAN Bus Network")
        user.tap("Bus 2")
        assertTrue(user.sees("Confirm CAN bus network"))
        // The network changes only once OK is tapped in the confirmation dialog.
        user.tap("OK")
        assertTrue(user.seesNo("Confirm CAN bus network"))
        assertTrue(user.sees("Bus 2"))
        // Bus 2 is stored as the single byte 2 in 0120, and the preference keeps it as the
        // two-digit text 02.
        assertArrayEquals(byteArrayOf(2), StandInAdapter.characteristic(custom("0120")).value)
        assertEquals("02", runBlocking { prefs.getBusNetwork().first() })
    }

    @Test
    fun aBusSpeedIsSetAndReadBack() {
        openSettings()
        assertTrue(user.sees("500000", "250000"))
        user.tap("Bus 1 Speed")
        assertTrue(user.sees("Auto Detect", "125000", "1000000", "Detect CAN bus speed"))
        user.tap("125000")
        // 0110 holds the speed as an int, which StandInHardware.int turns back into 125000.
        assertEquals(125_000, StandInHardware.int(StandInAdapter.characteristic(custom("0110")).value))
        assertTrue(user.sees("125000"))
    }

    @Test
    fun autoDetectFindsTheTrafficSpeedOrIsStopped() {
        openSettings()
        user.tap("Bus 1 Speed")
        user.tap("Detect CAN bus speed")
        assertTrue(user.sees("Detecting…"))
        user.settle(2000)
        assertTrue(user.seesNo("Detecting…"))
        // StandInCanBus.install sets the traffic to 250000. Detection gives that speed to bus 1,
        // so the filter finds exactly two texts with the value.
        assertEquals(listOf("250000", "250000"), user.texts().filter { it == "250000" })

        // the traffic goes to another speed, which a detection left running would find
        StandInCanBus.bitRate = 500_000
        user.tap("Bus 1 Speed")
        user.tap("Detect CAN bus speed")
        // Stop must end the detection before the new traffic is found. After two seconds, 0110
        // still holds the 250000 of the first run, not 500000.
        user.tap("Stop")
        assertTrue(user.seesNo("Detecting…"))
        user.settle(2000)
        assertEquals(250_000, StandInHardware.int(StandInAdapter.characteristic(custom("0110")).value))
    }

    @Test
    fun diagnosticsModeIsKept() {
        openSettings()
        // The page has one toggleable node, the diagnostics switch, and it starts off.
        rule.onNode(isToggleable()).assertIsOff()
        user.tap("Diagnostics Mode")
        // The tap stores true at once. Going back and reopening Settings must then show the switch
        // reading the kept value.
        assertTrue(runBlocking { prefs.diagnosticsMode.first() })
        user.back()
        user.tap("Settings")
        rule.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun voltageAndTemperatureAreShown() {
        openSettings()
        assertTrue(user.sees("Supply Voltage", "12.345", "Temperature", "23.45"))
    }

    @Test
    fun aboutListsTheDeviceDetailsAndInformation() {
        openSettings()
        user.tap("Version 1.0")
        assertTrue(user.sees("Device Details", "CAN over BT Adapter", "DF:ED:9E:C8:63:57", "Connected"))
        // Manufacturer, serial number and firmware revision are the 2A29, 2A25 and 2A26 texts of
        // StandInAdapter's device information service.
        assertTrue(user.sees("Manufacturer", "Stand-in Devices", "Serial Number", "SI-000142", "Firmware Revision", "FW 1.4.0"))
        // Each tap goes one page back. App Release leads to Settings, where Supply Voltage shows,
        // and Settings leads to the page listing CAN Bus Monitor.
        user.tap("App Release")
        assertTrue(user.sees("Supply Voltage"))
        user.tap("Settings")
        assertTrue(user.sees("CAN Bus Monitor"))
    }
}

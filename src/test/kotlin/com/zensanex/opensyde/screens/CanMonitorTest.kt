/*
 * Tests the CAN bus monitor through its message boxes. One box transmits while another receives
 * and counts, the editor refuses an ID outside the standard range, and Reset Counters restarts the
 * count. The helpers focus a field by tapping near its label and type on the on-screen keys.
 */
package com.zensanex.opensyde.screens

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.standin.StandInUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class CanMonitorTest : AppTest() {
    @get:Rule val rule = createEmptyComposeRule()
    private val user by lazy { StandInUser(rule) }

    @After fun close() = user.close()

    private fun openMonitor() {
        user.openHome()
        user.tap("CAN Bus Monitor")
        user.tap("Okay")
    }

    private fun keys(vararg keys: String) = keys.forEach { user.tapKey(it) }

    /** Sets box 1 to transmit id 123 with the data 11 22 every 100 ms. */
    private fun transmitFromBox1(id: String = "123") {
        user.tap("Message Box 1")
        user.tap("Off")
        user.tap("Transmit")
        user.tapNear("ID:")
        // DEL comes first, then each character of the ID as its own key, so "123" taps DEL, 1, 2,
        // 3.
        keys("DEL", *id.map { it.toString() }.toTypedArray())
        user.tapNear("DLC")
        keys("2")
        user.tapNear("Data:")
        keys("1", "1", "2", "2")
        user.tapNear("Cycle Time(mS):")
        keys("1", "0", "0")
        user.tap("Apply")
    }

    /**
     * Parses every "Count: N" text in screen order; for example, "Count: 31" gives 31.
     */
    private fun counts() = user.texts().filter { it.startsWith("Count: ") }.map { it.removePrefix("Count: ").toInt() }

    @Test
    fun receiveBoxGetsAndCountsTheTransmitBoxFrame() {
        openMonitor()
        transmitFromBox1()
        user.tap("Message Box 2")
        user.tap("Off")
        user.tap("Receive")
        // The receive box's ID starts as 0000, and tapping it selects the ID field.
        user.tap("0000")
        keys("DEL", "1", "2", "3")
        user.tap("Apply")
        user.settle(1000)

        val texts = user.texts()
        // Each ID and data text appears twice, once in the transmitting box and once in the
        // receiving one.
        assertEquals(2, texts.count { it == "ID: 0x0123" })
        assertEquals(2, texts.count { it == "Data: 11 22" })
        val received = counts()[1]
        assertTrue(received > 0)
        user.settle(500)
        assertTrue(counts()[1] > received)
    }

    @Test
    fun editorRefusesAnIdOutOfTheStandardRange() {
        openMonitor()
        // 0x800 is one above 0x7FF, the largest 11-bit standard CAN ID.
        transmitFromBox1(id = "800")

        assertTrue(user.sees("Apply"))
        user.tap("Cancel")
        // After Cancel, all eight Off texts remain, so no box changed mode.
        assertEquals(8, user.texts().count { it == "Off" })
    }

    @Test
    fun resetCountersStartsTheCountAgain() {
        openMonitor()
        transmitFromBox1()
        user.settle(3000)
        // At 100 ms per cycle, 3 s gives about 30 frames, and the threshold of 25 leaves room for
        // timing.
        assertTrue(counts()[0] > 25)

        // the box goes on sending every 100 ms while the app resets and reads the counters again
        user.tap("Reset Counters")
        assertTrue(counts()[0] < 10)
    }
}

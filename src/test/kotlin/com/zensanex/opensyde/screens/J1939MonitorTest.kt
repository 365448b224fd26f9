/*
 * Checks the J1939 TP Monitor page. Source and destination addresses typed on the app's hex
 * keyboard must land in adapter characteristics 038b and 038c, and must show again when the page
 * reopens. Receive must show a whole multi-packet message, and Refresh must show a later one.
 * Results are read from the page texts through StandInUser and straight from StandInAdapter's
 * characteristics.
 */
package com.zensanex.opensyde.screens

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.standin.StandInAdapter
import com.zensanex.opensyde.standin.StandInUser
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class J1939MonitorTest : AppTest() {
    @get:Rule val rule = createEmptyComposeRule()
    private val user by lazy { StandInUser(rule) }

    @After fun close() = user.close()

    private fun openMonitor() {
        user.openHome()
        user.tap("J1939 TP Monitor")
    }

    /** Filters on messages from 0x28 to 0x80, entered with the app's hex keyboard. */
    private fun enterAddresses() {
        user.tapNear("Source Address")
        // DEL clears whatever the field held, so the address is exactly the keys typed. Done ends
        // the entry, and only after it is the byte checked in the adapter.
        listOf("DEL", "2", "8", "Done").forEach { user.tapKey(it) }
        user.tapNear("Destination Address")
        listOf("DEL", "8", "0", "Done").forEach { user.tapKey(it) }
    }

    /** The message number shown, and the message's data as text. */
    private fun shownMessage(): Pair<Int, String> {
        val texts = user.texts()
        val number = texts.first { it.startsWith("Message Number: ") }.removePrefix("Message Number: ").toInt()
        // The data is the one text made only of two-digit uppercase hex bytes split by spaces, at
        // least two of them. Each byte becomes one character, so 41 42 gives AB.
        val data = texts.first { it.matches(Regex("([0-9A-F]{2} )+[0-9A-F]{2}")) }
        return number to String(data.split(" ").map { it.toInt(16).toByte() }.toByteArray())
    }

    @Test
    fun filterAddressesEnteredWithTheHexKeyboardAreWrittenAndReadBack() {
        openMonitor()
        enterAddresses()
        assertArrayEquals(byteArrayOf(0x28), StandInAdapter.characteristic(StandInAdapter.custom("038b")).value)
        assertArrayEquals(byteArrayOf(0x80.toByte()), StandInAdapter.characteristic(StandInAdapter.custom("038c")).value)

        // the monitor opened again reads them from the adapter
        user.tap("Back")
        user.tap("J1939 TP Monitor")
        val texts = user.texts()
        // Each value is taken as the second text after its label in the page's text list.
        assertEquals("28", texts[texts.indexOf("Source Address") + 2])
        assertEquals("80", texts[texts.indexOf("Destination Address") + 2])

        // one digit is the address 05
        user.tapNear("Source Address")
        listOf("DEL", "5", "Done").forEach { user.tapKey(it) }
        assertArrayEquals(byteArrayOf(5), StandInAdapter.characteristic(StandInAdapter.custom("038b")).value)
    }

    @Test
    fun receiveShowsAWholeMultiPacketMessageAndRefreshShowsItAgain() {
        openMonitor()
        enterAddresses()
        user.tap("Receive")
        assertTrue(user.sees("Waiting for the message…"))
        assertTrue(user.sees("Size: 20 bytes", timeoutMillis = 10_000))
        val (first, data) = shownMessage()
        assertTrue(data.matches(Regex("VIN STAND-IN \\d{6}\\*")))

        // Time passes before Refresh, so that a later message than the first exists to be shown.
        user.settle(1500)
        user.tap("Refresh")
        assertTrue(user.sees("Size: 20 bytes"))
        val (again, dataAgain) = shownMessage()
        // A higher number shows that Refresh fetched a new message instead of keeping the first.
        assertTrue(again > first)
        assertTrue(dataAgain.matches(Regex("VIN STAND-IN \\d{6}\\*")))
    }
}

/*
 * Tests the OpenSYDE ECU screen against StandInEcu: reading the ECU information, reading and
 * setting the node ID, resetting, flashing a hex file, stopping when the system cancels the work,
 * and refusing a non-hex file. openEcu opens the screen and grants its permissions. The ECU found
 * at the start is node 3.
 */
package com.zensanex.opensyde.screens

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.standin.StandInAdapter
import com.zensanex.opensyde.standin.StandInEcu
import com.zensanex.opensyde.standin.StandInUser
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EcuTest : AppTest() {
    @get:Rule val rule = createEmptyComposeRule()
    private val user by lazy { StandInUser(rule) }
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After fun close() = user.close()

    private fun openEcu() {
        user.openHome()
        user.tap("OpenSYDE")
        user.allowPermissions()
    }

    @Test
    fun theEcuInformationIsReadAndShown() {
        openEcu()
        user.tap("Read ECU Info")
        // Tapping the serial number opens the ECU's details.
        user.tap("Serial Number: 16.001234.0042")
        assertTrue(user.sees("Name", "Stand-in ECU 3", "Art. Number", "1212345", "Art. Version", "A2",
            "Protocol Version", "V1.23r4", "FL SW Version", "V2.10r1", "FL Protocol Version", "V1.00r0", "Flash Count", "12"))
        assertTrue(user.seesNo("Waiting for ECU to respond..."))
    }

    @Test
    fun theNodeIdIsReadAndSetThenItsEcuIsRead() {
        openEcu()
        assertTrue(user.sees("Node ID: ", "3"))
        user.tap("3")
        user.type("130")
        // 130 is outside the accepted range, so an error is shown instead of a value.
        assertTrue(user.sees("Invalid Node ID (0-126)"))
        user.type("7")
        user.tap("Set")
        // Set writes the new node ID to the ECU, and the screen then reads that node.
        assertEquals(7, StandInEcu.node)
        assertTrue(user.sees("7", "Serial Number: 16.005678.0007"))
        user.tap("7")
        // a space typed around the number is let through
        user.type(" 9")
        user.tap("Set")
        assertTrue(user.sees("Node 9 is not accessible at the moment"))
    }

    @Test
    fun resetResetsTheEcu() {
        openEcu()
        user.tap("Reset")
        assertEquals(1, StandInEcu.ecus.getValue(3).resets)
        assertEquals("ECU has been reset and is now operational", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theFirmwareIsFlashedChunkByChunk() {
        // The app's own bundled hex file, read from the source tree.
        val hex = File("src/main/res/raw/esx3cs.hex")
        user.pickFile(hex)
        openEcu()
        user.tap("Select .hex file")
        assertTrue(user.sees("esx3cs.hex"))
        user.tap("Start Programming")
        user.tap("Continue")
        // Flashing runs as WorkManager work, so the wait allows up to 30 s.
        assertTrue(user.sees("ECU Update!", timeoutMillis = 30_000))
        assertTrue(user.texts().any { it.startsWith("Completed successfully in ") })
        // the ECU holds exactly the file's data bytes, at its address
        val data = hex.readLines().filter { it.substring(7, 9) == "00" }
            .flatMap { line -> line.substring(9, line.length - 2).chunked(2).map { it.toInt(16).toByte() } }
        val ecu = StandInEcu.ecus.getValue(3)
        // Only type-00 data records count: characters 7–8 hold the record type, and the two
        // checksum characters are cut off. So ":020000040800F2", whose type is 04, adds no bytes.
        assertArrayEquals(data.toByteArray(), ecu.flashed)
        assertEquals(0x08000000, ecu.flashedAddress)
        // single() also asserts that exactly one notification was posted.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("blu-lok-channel", notification.channelId)
        user.tap("OK")
        assertTrue(user.seesNo("ECU Update!"))
    }

    @Test
    fun anUpdateCancelledByTheSystemWritesNoMore() {
        // an image of 40 KB, still being flashed when the system stops the work
        val records = (0 until 2560).map { i ->
            val bytes = listOf(16, i * 16 shr 8 and 0xFF, i * 16 and 0xFF, 0) + List(16) { (i + it) and 0xFF }
            ":" + (bytes + (-bytes.sum() and 0xFF)).joinToString("") { "%02X".format(it) }
        }
        // Each record holds 16 data bytes at address i * 16, with a two's-complement checksum. For
        // example, i = 1 gives length 16, address 00 10, bytes 01 to 10 and checksum 0x58, since
        // 256 - 168 = 88. The address record comes first and the end record last.
        user.pickFile(File.createTempFile("firmware", ".hex").apply { writeText((listOf(":020000040800F2") + records + ":00000001FF").joinToString("\n")) })
        openEcu()
        user.tap("Select .hex file")
        user.tap("Start Programming")
        user.tap("Continue")
        WorkManager.getInstance(context).cancelAllWork()
        user.settle(500)
        // Takes a snapshot of what the adapter has recorded for that characteristic 500 ms after
        // the cancel; an equal snapshot 2 s later shows that no more chunks arrived.
        val chunks = StandInAdapter.read(StandInAdapter.custom("0222")).second
        user.settle(2000)
        assertArrayEquals(chunks, StandInAdapter.read(StandInAdapter.custom("0222")).second)
    }

    @Test
    fun aFileThatIsNotHexIsRefused() {
        // The content begins like a hex file, so the .bin extension alone causes the refusal.
        val bin = File.createTempFile("firmware", ".bin").apply { writeText(":020000040800F2\n") }
        user.pickFile(bin)
        openEcu()
        user.tap("Select .hex file")
        assertEquals("Invalid file type. Only .hex files are allowed.", ShadowToast.getTextOfLatestToast())
        // With no file accepted, Start Programming asks for one.
        user.tap("Start Programming")
        assertEquals("Please select a file", ShadowToast.getTextOfLatestToast())
    }
}

/*
 * Tests the diagnostics tools against StandInCanBus nodes. The joystick and rotary encoder screens
 * must show values matching a frame the node has just sent, including after a lost link and a
 * retry. Each check waits 150 ms, decodes the node's last two frames, and passes if the screen
 * shows either one.
 */
package com.zensanex.opensyde.screens

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.standin.StandInAdapter
import com.zensanex.opensyde.standin.StandInCanBus
import com.zensanex.opensyde.standin.StandInUser
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class DiagnosticsTest : AppTest() {
    @get:Rule val rule = createEmptyComposeRule()
    private val user by lazy { StandInUser(rule) }

    @After fun close() = user.close()

    private fun openTool(tool: String) {
        user.openHome()
        user.tap("Diagnostics")
        user.tap(tool)
        user.settle(1000)
    }

    /** What the node sent in its last two frames, one of which is on its way to the screen. */
    private fun <T> lastSent(node: StandInCanBus.Node, value: (ByteArray) -> T) =
        listOf(node.sent - 1, node.sent - 2).map { value(node.data(it)) }

    @Test
    fun joystickShowsThePositionTheJoystickSends() {
        openTool("Joystick")
        val joystick = StandInCanBus.nodes.first { it.id == 0x1CFF2834 }
        repeat(3) {
            user.settle(150)
            // The value is byte 3 read as unsigned, with its sign set by byte 2: 0x20 negates it,
            // 0x40 makes it 0, and anything else keeps it positive. For example, d[2] = 0x20 and
            // d[3] = 0x32 give -50.
            val sent = lastSent(joystick) { d -> (d[3].toInt() and 0xFF) * (if (d[2].toInt() == 0x20) -1 else if (d[2].toInt() == 0x40) 0 else 1) }
            // The message prints both the decoded values and the screen texts if the check fails.
            assertTrue("$sent ${user.texts()}", sent.any { user.texts().contains("$it") })
        }
    }

    @Test
    fun joystickFollowsTheJoystickAgainAfterALostLinkAndRetry() {
        openTool("Joystick")
        StandInAdapter.dropLink()
        user.settle()
        user.tap("Retry")
        StandInAdapter.comeBack()
        user.settle(1000)
        assertTrue(user.seesNo("Oops"))
        val joystick = StandInCanBus.nodes.first { it.id == 0x1CFF2834 }
        repeat(3) {
            user.settle(150)
            val sent = lastSent(joystick) { d -> (d[3].toInt() and 0xFF) * (if (d[2].toInt() == 0x20) -1 else if (d[2].toInt() == 0x40) 0 else 1) }
            assertTrue("$sent ${user.texts()}", sent.any { user.texts().contains("$it") })
        }
    }

    @Test
    fun rotaryPositionEncoderShowsTheAngleAndSpeedTheEncoderSends() {
        openTool("Rotary Position Encoder")
        val encoder = StandInCanBus.nodes.first { it.id == 0x1CFF1011 }
        repeat(3) {
            user.settle(150)
            val sent = lastSent(encoder) { d ->
                val angle = ((d[0].toInt() and 0xFF) shl 16) or ((d[1].toInt() and 0xFF) shl 8) or (d[2].toInt() and 0xFF)
                val rpm = ((d[3].toInt() and 0xFF) shl 16) or ((d[4].toInt() and 0xFF) shl 8) or (d[5].toInt() and 0xFF)
                listOf("%.1f°".format(angle / 1000f), "${rpm / 1000}")
            }
            assertTrue("$sent ${user.texts()}", sent.any { user.texts().containsAll(it) })
        }
    }
}

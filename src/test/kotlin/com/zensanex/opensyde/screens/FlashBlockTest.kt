/*
 * Drives the app through StandInUser from the home screen into OpenSYDE and its Flash page, and
 * checks the flash blocks of node 3 as StandInEcu reports them: how they are listed, that they
 * open one at a time, and how Retry recovers from a read fault.
 */
package com.zensanex.opensyde.screens

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.standin.StandInEcu
import com.zensanex.opensyde.standin.StandInUser
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class FlashBlockTest : AppTest() {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Lazy, so StandInUser is first built inside a test, after the rule has been applied;
     * createEmptyComposeRule launches no activity, so openHome starts the app.
     */
    private val user by lazy { StandInUser(rule) }

    @After fun close() = user.close()

    private fun openFlashBlocks() {
        user.openHome()
        user.tap("OpenSYDE")
        user.allowPermissions()
        user.tap("Flash")
    }

    @Test
    fun theBlocksOfTheNodeAreListedAndOneOpensAtATime() {
        openFlashBlocks()
        assertTrue(user.sees("Flash Blocks for Node 3", "0. Boot Loader", "1. Application", "2. Parameters"))
        assertTrue(user.seesNo("Reading flash blocks…"))
        user.tap("1. Application")
        assertTrue(user.sees("Start Address", "0x08010000", "End Address", "0x0807FFFF", "Signature Valid", "True",
            "App Version", "1.4.0", "App Build Date", "2026-11-02", "App Build Time", "10:42:00", "Additional Info", "release"))
        user.tap("2. Parameters")
        assertTrue(user.sees("False", "not signed"))
        // release is block 1's Additional Info, so its absence shows that opening block 2 closed
        // block 1.
        assertTrue(user.seesNo("release"))
    }

    @Test
    fun aBlockAccessFaultShowsTheErrorAndRetryReadsAgain() {
        // The fault is set before the page opens, so the first read of the blocks fails. It is
        // cleared before Retry, so the second read succeeds.
        StandInEcu.ecus.getValue(3).blockFault = 15
        openFlashBlocks()
        assertTrue(user.sees("Flash Block Access Fault .Can't read blocks from ECU. Try again.", "Retry"))
        StandInEcu.ecus.getValue(3).blockFault = 0
        user.tap("Retry")
        assertTrue(user.sees("0. Boot Loader", "1. Application", "2. Parameters"))
        assertTrue(user.seesNo("Retry"))
    }
}

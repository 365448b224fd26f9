/*
 * Tests the file selection screen against a real temporary folder that is deleted after each test.
 * The folder's files are listed, a file added while the screen is open appears after settling, and
 * Back finishes the activity.
 */
package com.zensanex.opensyde.activity

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.standin.StandInUser
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class FileSelectionTest : AppTest() {
    @get:Rule val rule = createEmptyComposeRule()
    private val user by lazy { StandInUser(rule) }
    private val folder = Files.createTempDirectory("firmware").toFile()

    @After fun close() {
        user.close()
        folder.deleteRecursively()
    }

    @Test
    fun thePickedFolderIsListedWithTheFilesAddedToIt() {
        // Files of any type are listed, not only .hex ones, as notes.txt shows.
        folder.resolve("esx3cs.hex").writeText(":00000001FF\n")
        folder.resolve("notes.txt").writeText("v2")
        user.pickFolder(folder)
        user.open(FileSelectionActivity::class.java.name)
        assertTrue(user.sees("File Selection", "esx3cs.hex", "notes.txt"))

        // This file is written while the screen is open, and the wait gives the listing time to
        // pick it up.
        folder.resolve("esx3cs_v2.hex").writeText(":00000001FF\n")
        user.settle(1000)
        assertTrue(user.sees("esx3cs.hex", "esx3cs_v2.hex", "notes.txt"))
        // the back arrow leaves the screen
        val screen = user.activity
        user.tap("Back")
        assertTrue(screen.isFinishing)
    }
}

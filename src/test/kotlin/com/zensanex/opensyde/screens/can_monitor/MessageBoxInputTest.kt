/*
 * Feeds keys straight into handleInput for each field of a MessageBox held in Compose state, with
 * no screen. It checks what each field keeps or refuses. JUnit makes a new instance for every
 * test, so each test starts from a fresh box.
 */
package com.zensanex.opensyde.screens.can_monitor

import androidx.compose.runtime.mutableStateOf
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.data.Field
import com.zensanex.opensyde.data.MessageBox
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageBoxInputTest : AppTest() {
    private val box = mutableStateOf(MessageBox("1"))
    /**
     * The first argument is null throughout, and every key goes in as a KeyPress.
     */
    private fun keys(field: Field, vararg keys: String) = keys.forEach {
        handleInput(null, box, field, it, KeyType.KeyPress)
    }

    @Test
    fun idKeepsFourHexDigitsOrEightWhenExtended() {
        keys(Field.ID, "1", "A", "B", "C", "D")
        // The fifth key, D, is dropped: a standard id keeps at most four hex digits.
        assertEquals("1ABC", box.value.id)
        box.value = box.value.copy(extended = true)
        keys(Field.ID, "D", "E", "F", "0", "1")
        // Once extended, DEF0 joins 1ABC to reach eight digits, and the fifth key, 1, is dropped.
        assertEquals("1ABCDEF0", box.value.id)
        handleInput(null, box, Field.ID, "", KeyType.Backspace)
        assertEquals("1ABCDEF", box.value.id)
        handleInput(null, box, Field.ID, "", KeyType.Delete)
        // Backspace removes the last digit, while Delete clears the whole id.
        assertEquals("", box.value.id)
    }

    @Test
    fun dlcAndCycleTimeTakeOnlyDecimalDigits() {
        keys(Field.DLC, "A")
        assertEquals(0, box.value.dlc)
        keys(Field.DLC, "5")
        assertEquals(5, box.value.dlc)
        // the DLC keeps one digit
        keys(Field.DLC, "3")
        assertEquals(5, box.value.dlc)
        keys(Field.CYCLE_TIME, "1", "F", "0", "9")
        // F is refused as not decimal, so the keys 1 F 0 9 leave 109.
        assertEquals("109", box.value.cycleTime)
    }
}

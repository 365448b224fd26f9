/*
 * Checks getSizeOfHexFile and fletcher16 against the raw Intel HEX resources esx3cs and
 * esx3cs_test. It covers the parsed start address, the total size and the data chunks. It also
 * covers the rule that records and address blocks must follow each other without gaps, and the
 * checksum sums.
 */
package com.zensanex.opensyde.utils

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.zensanex.opensyde.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.zensanex.opensyde.AppTest
import org.junit.Test

class HexFileTest : AppTest() {
    private fun raw(id: Int) = ApplicationProvider.getApplicationContext<Context>()
        .resources.openRawResource(id).bufferedReader().readText()

    @Test
    fun esx3csIsParsedIntoAddressSizeAndChunks() {
        val hex = raw(R.raw.esx3cs).getSizeOfHexFile()
        assertTrue(hex.isValidFile)
        assertEquals("08000000", hex.address)
        assertEquals(640, hex.size)
        // The 640 data bytes are split into a 500-byte chunk and the 140 left over.
        assertEquals(listOf(500, 140), hex.byteArrayChunks.map { it.size })
        // the chunks are the data bytes of the records in address order
        assertEquals(0x03, hex.byteArrayChunks[0][0].toInt() and 0xFF)
        // Chunk 1 written as uppercase hex equals flattenedRecords[1], so the flattened records
        // hold the same bytes as hex text.
        assertEquals(hex.flattenedRecords[1], hex.byteArrayChunks[1].joinToString("") { "%02X".format(it) })
    }

    @Test
    fun gapsBetweenRecordsOrBlocksMarkTheFileInvalid() {
        val lines = raw(R.raw.esx3cs_test).lines()
        // drop the second data record: addresses 0000, 0020 are no longer 0x10 apart
        assertFalse(lines.filterIndexed { i, _ -> i != 2 }.joinToString("\n").getSizeOfHexFile().isValidFile)
        // a second block whose upper word skips one
        val skipped = lines.take(5) + ":020000040802F0" + lines[1] + lines.drop(5)
        // The inserted record is well formed: its checksum F0 is the two's complement of
        // 02+04+08+02 = 0x10. So only the jump in the upper word can make the file invalid, and
        // lines[1] gives the new block data.
        assertFalse(skipped.joinToString("\n").getSizeOfHexFile().isValidFile)
        // fewer than two records gives the defaults
        assertEquals(0, ":00000001FF".getSizeOfHexFile().size)
    }

    @Test
    fun fletcher16SumsEachByteModulo255() {
        // For the bytes 1, 2: sum1 goes 1 then 3, and sum2 goes 1 then 4. That gives (4 shl 8) or
        // 3 = 0x0403.
        assertEquals(0x0403, byteArrayOf(1, 2).fletcher16())
        assertEquals(0, byteArrayOf().fletcher16())
        // 0xFF mod 255 is 0, so a single 0xFF byte sums to 0 in both halves, the same as no bytes.
        assertEquals((0xFF % 255 shl 8) or (0xFF % 255), byteArrayOf(0xFF.toByte()).fletcher16())
    }
}

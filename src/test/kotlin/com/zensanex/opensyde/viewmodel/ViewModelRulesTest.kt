/*
 * Calls the parsing and checksum rules of CanViewModel and JpViewModel directly, with no screen.
 * Both view models are built on one Bluetooth manager and repository made from AppModule's
 * providers and the test's application context. parseFrame must read a CAN frame out of the
 * adapter's packet bytes. processRxMessageData must take J1939 chunks, each a first byte, a
 * two-byte Fletcher-16 checksum and a payload, and drop a chunk whose checksum does not match.
 */
package com.zensanex.opensyde.viewmodel

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zensanex.opensyde.AppTest
import com.zensanex.opensyde.di.AppModule
import com.zensanex.opensyde.di.BluetoothManager
import com.zensanex.opensyde.repository.BluetoothRepository
import com.zensanex.opensyde.utils.PrefManager
import com.zensanex.opensyde.utils.fletcher16
import com.zensanex.opensyde.utils.toByteArray2Bytes
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ViewModelRulesTest : AppTest() {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = BluetoothManager(context, AppModule.providesBluetoothAdapter(AppModule.provideBluetoothManager(context)))
    private val repository = BluetoothRepository(manager)

    @Test
    fun canFramesAreParsedWithTheirIdDlcDataAndCycleTime() {
        val vm = CanViewModel(context, manager, repository, PrefManager(context))
        // standard: flags, 2 id bytes (low 5 bits of the first), DLC, data, cycle time
        val standard = vm.parseFrame(byteArrayOf(0x00, 0xE1.toByte(), 0x23, 2, 0x11, 0x22, 0, 0, 0, 100))
        assertEquals("0123", standard.id)
        assertEquals(2, standard.dataLength)
        assertArrayEquals(byteArrayOf(0x11, 0x22), standard.data)
        assertEquals(100, standard.cycleTime)
        // extended: bit 7 of the flags, 4 id bytes
        val extended = vm.parseFrame(byteArrayOf(0x80.toByte(), 0x1C, 0xFF.toByte(), 0x28, 0x34, 1, 0x42, 0x01, 0xF4.toByte()))
        assertTrue(extended.extended)
        assertEquals("1CFF2834", extended.id)
        assertEquals(500, extended.cycleTime)
        // under 7 bytes: the default frame; a DLC over 8 is refused
        assertEquals(8, vm.parseFrame(byteArrayOf(0, 1)).dataLength)
        // Seven bytes pass the length rule, but byte 3, the DLC of a standard frame, is 9.
        assertThrows(IllegalArgumentException::class.java) { vm.parseFrame(byteArrayOf(0, 1, 2, 9, 0, 0, 0)) }
    }

    private fun chunk(first: Int, payload: ByteArray, checksumOf: ByteArray = payload) =
        byteArrayOf(first.toByte()) + checksumOf.fletcher16().toByteArray2Bytes() + payload

    @Test
    fun j1939ChunksAreCheckedWithFletcher16AndAWrongOneIsRejected() = runBlocking {
        val vm = JpViewModel(manager, PrefManager(context), repository, context)
        // The view model is given a characteristic before any chunk arrives; a local one with a
        // random UUID and the write property serves here.
        vm.controlStatusCharacteristic = BluetoothGattCharacteristic(
            UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0
        )
        vm.selectedMode.value = 2
        // header: message number 7, total size 6, count 2
        vm.processRxMessageData(chunk(0, byteArrayOf(0, 0, 0, 7, 0, 6, 0, 2)))
        assertEquals(6, vm.totalSize)
        vm.processRxMessageData(chunk(1, byteArrayOf(1, 2, 3)))
        // After chunk 1, message holds its three bytes as hex text.
        assertEquals(MessageData(1, "010203"), vm.message.value)
        // a chunk whose checksum does not match its data is not taken
        vm.processRxMessageData(chunk(2, byteArrayOf(4, 5, 6), checksumOf = byteArrayOf(4, 5, 7)))
        // A refused chunk resets message to number 0 and empty text; the data of chunk 1 is not
        // kept.
        assertEquals(MessageData(0, ""), vm.message.value)
    }
}

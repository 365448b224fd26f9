/*
 * Helpers that turn an int into two bytes and write them to a BLE GATT characteristic.
 * writeBytesToCharacteristic vets the characteristic and encodes the value high byte first. It
 * then hands the bytes to writeToCharacteristic, which picks the write call by Android version on
 * the GATT held by the injected BluetoothManager. Write failures are logged rather than returned
 * or rethrown.
 */
package com.zensanex.opensyde.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.util.Log;

import com.zensanex.opensyde.di.BluetoothManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class JavaUtils {

    private static final String TAG = "JavaUtils";

    public static byte[] intToByteArray2Bytes(int value) {
        // The allowed range is that of an unsigned 16-bit value. For example, 300 gives [0x01,
        // 0x2C], while 65536 or -1 throws.
        if (value < 0 || value > 0xFFFF) {
            throw new IllegalArgumentException("Value must be between 0 and 65535");
        }
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((value >> 8) & 0xFF); // Extracting the upper byte
        bytes[1] = (byte) (value & 0xFF);        // Extracting the lower byte
        return bytes;
    }

    public static void writeBytesToCharacteristic(BluetoothManager bluetoothManager, BluetoothGattCharacteristic characteristic, int intValue) {
        if (characteristic == null) {
            Log.d(TAG, "writeBytesToCharacteristic: Characteristic is null");
            return;
        }

        // Returns early only when the characteristic reports no properties at all; any nonzero
        // flag set passes.
        if (characteristic.getProperties() == 0) {
            Log.d(TAG, "Characteristic " + characteristic.getUuid() + " does not support writing");
            return;
        }

        // Convert int to byte array
        byte[] dataBytes = intToBigEndianBytes(intValue);

        // Write the byte array to the characteristic
        Log.d(TAG, "Writing byte array to characteristic " + characteristic.getUuid() +  " " + Arrays.toString(dataBytes));
        // High byte first, so 0x1234 is sent as [0x12, 0x34].
        writeToCharacteristic(bluetoothManager, characteristic, dataBytes);
    }

    private static void writeToCharacteristic(BluetoothManager bluetoothManager, BluetoothGattCharacteristic characteristic, byte[] data) {
        Log.d(TAG, "Writing byte data to characteristic: " + characteristic.getUuid() +  " " + Arrays.toString(data));

        try {
            // Without a GATT connection the write is skipped and only logged.
            if (bluetoothManager.getGatt() == null) {
                Log.d(TAG, "writeToCharacteristic: Bluetooth manager is null");
                return;
            }

            // Android 13 (API 33) added the overload that takes the byte array. Earlier versions
            // need the value and write type set on the characteristic object before
            // writeCharacteristic. WRITE_TYPE_DEFAULT asks for a write with response.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // Use the new method for Android 13+
                bluetoothManager.getGatt().writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                // Fall back to the old method for older Android versions
                characteristic.setValue(data);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                bluetoothManager.getGatt().writeCharacteristic(characteristic);
            }
        } catch (Exception e) {
            // Any exception from the write ends here, so the caller sees no failure.
            Log.e(TAG, "Error writing byte data to characteristic", e);
        }
    }

    public static byte[] intToLittleEndianBytes(int value) {
        // Only the low 16 bits survive the short cast. For example, 300 gives [0x2C, 0x01], and
        // 70000 (0x11170) wraps to [0x70, 0x11] without error.
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array();
    }

    /**
     * Same truncation, high byte first: 300 gives [0x01, 0x2C]. Unlike intToByteArray2Bytes, it
     * does not reject negatives or values above 65535.
     */
    public static byte[] intToBigEndianBytes(int value) {
        return ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort((short) value).array();
    }


}

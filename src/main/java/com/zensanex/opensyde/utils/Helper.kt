package com.zensanex.opensyde.utils

import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.zensanex.opensyde.R
import com.zensanex.opensyde.viewmodel.MessageData
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private const val TAG = "Helper"

val hexToASCII = mapOf(
    "00" to "NUL", "01" to "SOH", "02" to "STX", "03" to "ETX", "04" to "EOT", "05" to "ENQ", "06" to "ACK", "07" to "BEL", "08" to "BS", "09" to "HT",
    "0A" to "LF", "0B" to "VT", "0C" to "FF", "0D" to "CR", "0E" to "SO", "0F" to "SI", "10" to "DLE", "11" to "DC1", "12" to "DC2", "13" to "DC3",
    "14" to "DC4", "15" to "NAK", "16" to "SYN", "17" to "ETB", "18" to "CAN", "19" to "EM", "1A" to "SUB", "1B" to "ESC", "1C" to "FS", "1D" to "GS",
    "1E" to "RS", "1F" to "US", "20" to "SP", "21" to "!", "22" to "\"", "23" to "#", "24" to "$", "25" to "%", "26" to "&", "27" to "'", "28" to "(",
    "29" to ")", "2A" to "*", "2B" to "+", "2C" to ",", "2D" to "-", "2E" to ".", "2F" to "/")


/**
 * Converts the short UUID into the full 128 bit UUID
 */
fun convert16BitTo128BitUUID(shortUUID: String): UUID {
    // shortUUID is expected as four hex digits filling the first group of the Bluetooth base UUID,
    // e.g. "180F" gives 0000180F-0000-1000-8000-00805F9B34FB.
    val fullUUIDString = "0000${shortUUID}-0000-1000-8000-00805F9B34FB"
    return UUID.fromString(fullUUIDString)
}

/**
 * Function to get the name of a UUID based on its octets.
 */
fun UUID.name(context: Context): String {
    // Characters 4..7 of the lowercase canonical string hold the 16-bit short UUID, e.g.
    // "0000180f-..." gives "180F"; uppercasing lets it match the cases.
    return when (this.toString().slice(4..7).uppercase()) {
        "0203" -> context.getString(R.string.serial_number)
        "0204" -> context.getString(R.string.name)
        "0205" -> context.getString(R.string.art_number)
        "0206" -> context.getString(R.string.art_version)
        "0207" -> context.getString(R.string.protocol_version)
        "0208" -> context.getString(R.string.fl_sw_version)
        "0209" -> context.getString(R.string.fl_protocol_version)
        "020A" -> context.getString(R.string.flash_count)
        "0232" -> context.getString(R.string.node_id)

        "180D" -> context.getString(R.string.heart_rate)
        "180A" -> context.getString(R.string.device_information)
        "180F" -> context.getString(R.string.battery_service)
        "2A50" -> context.getString(R.string.pnp_id)

        "0234" -> context.getString(R.string.start_address)
        "0235" -> context.getString(R.string.end_address)
        "0236" -> context.getString(R.string.signature_valid)
        "0237" -> context.getString(R.string.app_version)
        "0238" -> context.getString(R.string.app_build_date)
        "0239" -> context.getString(R.string.app_build_time)
        "023A" -> context.getString(R.string.ch_app_name)
        "023B" -> context.getString(R.string.additional_info)

        "1800" -> context.getString(R.string.generic_access)
        "1801" -> context.getString(R.string.generic_attribute)
        "2A23" -> context.getString(R.string.system_id)
        "2A24" -> context.getString(R.string.model_number)
        "2A25" -> context.getString(R.string.serial_number)
        "2A26" -> context.getString(R.string.firmware_revision)
        "2A27" -> context.getString(R.string.hardware_revision)
        "2A28" -> context.getString(R.string.software_revision)
        "2A29" -> context.getString(R.string.manufacturer)

        else -> {
            // UUIDs not listed are shown as the full UUID string.
            this.toString()
        }
    }
}

/**
 * Converts a ByteArray into a version string of the form "V<first>.<second>r<third>".
 * The first and third bytes are converted to integers,
 * and the second byte is formatted as a two-digit hexadecimal number.
 * Arrays with fewer than three elements are returned as a plain hex string.
 */
fun ByteArray.toVersionString(): String {
    return if (this.size >= 3) {
        val part1 = this[0].toInt()
        // The first and third bytes become signed decimals and the second two hex digits, e.g. [1,
        // 0x23, 4] gives "V1.23r4"; bytes after the third are ignored.
        val part2 = this[1].toHexString()
        val part3 = this[2].toInt()
        "V$part1.${part2}r$part3"
    } else {
        this.toHexString()
    }
}

/**
 * Extension function to convert a ByteArray to a serial number string.*/
fun ByteArray.toSerialNumberString(): String {
    val hexStringList = this.toHexString().chunked(2)

    // Bytes 01..06 give "01.020304.0506"; with more than six bytes, those between the fourth and
    // the last two are left out.
    return if (hexStringList.size >= 6) {
        val firstPart = hexStringList.first()
        val middlePart = hexStringList.subList(1, 4).joinToString("")
        val lastPart = hexStringList.takeLast(2).joinToString("")

        "$firstPart.$middlePart.$lastPart"
    } else {
        this.toHexString()
    }
}
/**
 * This function converts the connection state (represented as integer)
 * to its state (as [String]).
 */
fun Int.toConnectionStateString(): String {
    return when (this) {
        BluetoothProfile.STATE_CONNECTED -> "Connected"
        BluetoothProfile.STATE_CONNECTING -> "Connecting"
        BluetoothProfile.STATE_DISCONNECTED -> "Disconnected"
        BluetoothProfile.STATE_DISCONNECTING -> "Disconnecting"
        else -> "N/A"
    }
}

fun ByteArray.decode(): String {
    if (this.isEmpty()) return ""

    // check if the ByteArray is of length 1
    if (this.size == 1) {
        // A single byte is shown as a signed decimal, e.g. 0xFF gives "-1".
        return this.first().toString() // this is an integer
    }

    val stringResult = this.decodeToString()

    // if the decoded string is empty, format as hex bytes
    return stringResult.ifEmpty {
        // format as hex string
        this.joinToString(", ") {
            String.format("0x%02X", it)
        }
    }
}

fun getValue(value: ByteArray?, characteristic: BluetoothGattCharacteristic): ByteArray{
    return characteristic.value
}

@JvmName("valueOf")
fun ByteArray?.getValue(characteristic: BluetoothGattCharacteristic?): ByteArray =
    characteristic?.value ?: this ?: byteArrayOf()

fun String.hexStringToByteArray(): ByteArray {
    // "0A1F" gives [0x0A, 0x1F]; a non-hex pair throws NumberFormatException.
    require(length % 2 == 0) { "Hex string must have an even length" }
    return chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
}

fun String.isValidHex(): Boolean {
    // The whole string must be 1 to 8 hex digits, so the value fits in 32 bits.
    val regex = Regex("[0-9A-Fa-f]{1,8}")
    return this.matches(regex)
}

fun isHexInRange(hexString: String, extended: Boolean): Boolean {
    return try {
        // Parsed as Long so eight-digit values above 0x7FFFFFFF fit; an empty or non-hex string
        // gives false.
        val hexValue = hexString.toLong(16)
        // 0x7FF is the largest 11-bit standard CAN identifier; extended identifiers are accepted
        // up to 0x1CFFFFFF.
        val range = if (extended) 0..0x1CFFFFFF else 0..0x7FF
        hexValue in range
    } catch (e: NumberFormatException) {
        false
    }
}

fun String.isValidCANId(extended: Boolean): Boolean{
    val value = this.toLongOrNull(16)?: return false
    return if (extended) value in 0x0..0x1CFFFFFF
    else value in 0x0..0x7FF
}

fun String.isInRange(length: Int): Boolean {
    // Values above 0x7FFFFFFF do not fit an Int and give false. length is the digit count: 4
    // selects the standard range, 8 the extended one, anything else fails.
    val value = this.toIntOrNull(16) ?: return false
    return when(length) {
        4 -> value in 0x0..0x7FF
        8 -> value in 0x0..0x1CFFFFFF
        else -> false
    }
}


fun Int.toByteArray(): ByteArray {
    // Every non-negative Int passes and negatives are rejected. Output is big-endian, e.g.
    // 0x12345678 gives [0x12, 0x34, 0x56, 0x78].
    require(this in 0..0xFFFFFFFFL) { "Value must be between 0 and 4,294,967,295 (inclusive)" }
    return byteArrayOf(
        (this shr 24).toByte(),
        (this shr 16 and 0xFF).toByte(),
        (this shr 8 and 0xFF).toByte(),
        (this and 0xFF).toByte()
    )
}

fun Int.toByteArray2Bytes(): ByteArray {
    // Big-endian, e.g. 0x1234 gives [0x12, 0x34].
    require(this in 0..0xFFFF) { "Value must be between 0 and 65535 (inclusive)" }
    return byteArrayOf(
        (this shr 8 and 0xFF).toByte(),
        (this and 0xFF).toByte()
    )
}

fun ByteArray.convertToPositive(): ByteArray {
    return this.map { it.toInt().and(0xFF).toByte() }.toByteArray()
}

fun String.convertIdToByteArray(isExtended: Boolean): ByteArray {
    // Padding yields 2 or 4 big-endian bytes, e.g. "7FF" gives [0x07, 0xFF].
    val paddedString = if (isExtended) this.padStart(8, '0') else this.padStart(4, '0')
    return paddedString.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}

fun List<String>.toByteArray(): ByteArray {
    // Elements are joined before chunking, so a pair may span elements: ["A", "BC"] gives [0xAB,
    // 0x0C].
    return this.joinToString("")
        .chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
}

fun currentTimeMillisToProgramTimeStamp(): ByteArray{
    val millis = System.currentTimeMillis()
    // Six bytes in local time: year minus 2000, month (Calendar months start at 0, hence +1), day,
    // hour, minute, second.
    val calendar = Calendar.getInstance().apply{ timeInMillis = millis }

     // date and time as byteArray
    return byteArrayOf(
        (calendar.get(Calendar.YEAR) - 2000).toByte(),
        (calendar.get(Calendar.MONTH) + 1).toByte(),
        (calendar.get(Calendar.DAY_OF_MONTH)).toByte(),
        (calendar.get(Calendar.HOUR_OF_DAY)).toByte(),
        (calendar.get(Calendar.MINUTE)).toByte(),
        (calendar.get(Calendar.SECOND)).toByte()
    )
}

fun ByteArray.fletcher16(): Int {
    var data = this.size
    var sum1 = 0
    var sum2 = 0
    var index = 0

    while (data > 0) {
        val block = if (data <= 5802) data else 5802
        data -= block

        for (i in 0 until block) {
            // Both sums are reduced after every byte, so each stays within 0..254.
            sum1 = (sum1 + (this[index].toInt() and 0xFF)) % 255
            sum2 = (sum2 + sum1) % 255
            index++
        }
    }

    // sum2 goes in the high byte and sum1 in the low byte; [0x01, 0x02] gives 0x0403, and an empty
    // array gives 0.
    return (sum2 shl 8) or sum1
}

// The same sum as fletcher16, unsigned bytes reduced as they go: [0x01, 0x02] also gives 0x0403.
fun fletcher16Py(data: ByteArray): Int = data.fletcher16()

/**
 * Converts a list of MessageData objects to an ASCII string.*/
fun List<MessageData>.toAsciiString(isAscii:Boolean, chunkSize:Int): String {
    // Fragments with fragmentCount 0 are skipped. With isAscii each hex pair becomes one char,
    // e.g. "4142" gives "AB"; otherwise each line holds chunkSize bytes as space-separated pairs.
    return this
        .filter { messageData ->
            messageData.fragmentCount != 0
        }
        .joinToString(separator = "") { messageData ->
            messageData.data
        }
        .let{
            if (isAscii){
                it.chunked(2).map { it.toInt(16).toChar() }.joinToString(separator = "")
            }else{
                getChunks(it.trim(), chunkSize).joinToString(prefix = "", postfix = "", separator = "\n")
            }
        }
}

/**
 * Parses the content of a hex file into a [HexFile].
 * Fills in size, address, records, flattenedRecords and byte array chunks of the hex records.
 */
fun String.getSizeOfHexFile(resource: Resources? = null): HexFile {
    val hexFile = HexFile()

    try {
        // Lines without a colon, or with nothing after it, are dropped.
        val flattenedFileData = this.lines()
            .mapNotNull {
                it.substringAfter(":", "")
                    .takeIf { it.isNotBlank() }
                    ?.trim()
            }

        // extract address
        val high = flattenedFileData[0].substring(8, 12)
        // After the colon is stripped, each record reads LL AAAA TT data CC. The upper 16 bits
        // come from the data of the first record and the lower 16 bits from the address field of
        // the second, so the file must start with a type 04 record and then a data record, e.g.
        // "0800" + "0000" gives "08000000".
        val low = flattenedFileData[1].substring(2, 6)
        val address = high + low


        // extract size
        val hexFileWithoutEOFAndAddresses = flattenedFileData.filterNot { flattenedLine ->
            val recordType = flattenedLine.substring(6, 8)
            val addr = flattenedLine.substring(2, 6)
            // Types 01 to 05 at address 0000 are the end-of-file, segment, linear address and
            // start records, so only data records count towards the size.
            recordType in listOf("01", "02", "03", "04", "05") && addr == "0000"
        }

        // Size is the sum of the LL byte counts, e.g. two records of 0x10 bytes give 32.
        val size = hexFileWithoutEOFAndAddresses.fold(0) { acc, e ->
            acc + e.take(2).toInt(16)
        }

        // extract records
        val hexFileRecords = mutableMapOf<String, MutableList<String>>()
        // Data records are grouped under the last type 04 record seen. Data before the first 04
        // record and all other types are dropped, and a repeated identical 04 line restarts its
        // group with an empty list.
        var lastKey: String? = null
        flattenedFileData.filter { it.isNotEmpty() }.forEach { flattenedLine ->
            val recordType = flattenedLine.substring(6, 8)
            if (recordType == "04") {
                hexFileRecords[flattenedLine] = mutableListOf()
                lastKey = flattenedLine
            } else if (recordType == "00" && lastKey != null) {
                hexFileRecords[lastKey]?.add(flattenedLine)
            }
        }

        // All 04 keys share the prefix "02000004", so sorting the whole line orders them by the
        // upper address word.
        val sortedFileRecords = hexFileRecords.toSortedMap()

        // Validate byte array records
        // extract all keys according to their addresses
        val extractedKeys = sortedFileRecords.keys
            .toList()
            .sorted()
            .map { key -> key.substring(8, 12).toInt(16) }

        // The idea here is that the gap between the keys is always 1 as their address increases
        // 0x0004 -> 0x0005 -> 0x0006 -> and so on
        // If there is a mismatch in the addresses, surely the file cannot be valid
        for (i in 1 until extractedKeys.size) {
            // Upper address words must rise by exactly one, e.g. 0x0800 then 0x0801.
            if (extractedKeys[i] - extractedKeys[i - 1] != 1) {
                // The file is only marked invalid; parsing and chunking still go on.
                hexFile.isValidFile = false
                break
            }
        }

        // Validate flattenedLine sequence records and collect their data
        val hexFileRecordsList = mutableListOf<String>()
        for ((_, sortedFileData) in sortedFileRecords) {
            if (sortedFileData.size > 1) {
                // Addresses are fixed-width four-digit hex, so string order matches numeric order
                // when the case is the same.
                sortedFileData.sortWith { o1, o2 ->
                    val startAddress1 = o1.substring(2, 6)
                    val startAddress2 = o2.substring(2, 6)
                    startAddress1.compareTo(startAddress2)
                }
            }

            // The start addresses of consecutive data records must differ by 0x10
            for (i in 1 until sortedFileData.size) {
                val first = sortedFileData[i].substring(2, 6).toInt(16)
                val second = sortedFileData[i - 1].substring(2, 6).toInt(16)

                // Records must start exactly 0x10 apart, so any gap, overlap or shorter record
                // inside a block marks the file invalid.
                if (first - second != 0x10) {
                    hexFile.isValidFile = false
                    break
                }
            }

            // Drops the eight-character LL AAAA TT header and the two-character checksum, keeping
            // only the data bytes.
            hexFileRecordsList.addAll(sortedFileData.map { it.substring(8, it.length - 2) })
        }

        // 500 bytes is 1000 hex characters; the last chunk may be shorter.
        val chunkSize = 500  // Each chunk has 500 bytes
        // break records into hex chunks
        val flattenedRecords = splitHexIntoChunks(hexFileRecordsList.joinToString(""), chunkSize)
        // converting to byte[]
        val byteChunks = flattenedRecords.map { it.hexStringToByteArray() }

        // feeding values into the object
        hexFile.apply {
            this.size = size
            this.address = address
            this.records = sortedFileRecords
            this.flattenedRecords = flattenedRecords.toMutableList()
            this.byteArrayChunks = byteChunks.toMutableList()
        }

        Log.d(TAG, "getSizeOfHexFile: $hexFile")

    } catch (e: Exception) {
        // Fields are filled only at the end, so any failure, such as fewer than two records or a
        // short line, returns a HexFile with its defaults.
        e.printStackTrace()
    }
    return hexFile
}

/**
 * Splits the given hexadecimal string into chunks of specified size.
 *
 * @param hexString The input hexadecimal string.
 * @param chunkSize The size of the chunks in bytes.
 * @return List of strings where each string represents a chunk.
 */
fun splitHexIntoChunks(hexString: String, chunkSize: Int): List<String> {
    // chunkSize counts bytes, two hex characters each; e.g. "0a0b0c" with 2 gives ["0A0B", "0C"].
    require(chunkSize * 2 > 0) { "Step must be positive, was: ${chunkSize * 2}." }
    val result = mutableListOf<String>()
    val hexStringLength = hexString.length
    var i = 0
    while (i < hexStringLength) {
        val end = minOf(i + chunkSize * 2, hexStringLength)
        result.add(hexString.substring(i, end).uppercase())
        i += chunkSize * 2
    }
    return result
}

/**
 * Splits a hex String into chunks of chunkSize bytes, each written as
 * space-separated uppercase byte pairs.*/
fun getChunks(hexString: String, chunkSize: Int): List<String>{
    require(chunkSize * 2 > 0) { "Step must be positive, was: ${chunkSize * 2}." }
    val result = mutableListOf<String>()
    val strLength = hexString.length
    var i = 0
    while (i < strLength) {
        val end = minOf(i + chunkSize * 2, strLength)
        // "0a0b0c" with 2 gives ["0A 0B", "0C"].
        result.add(hexString.substring(i, end).chunked(2).joinToString(" ") { it.uppercase() })
        i += chunkSize * 2
    }
    return result
}

fun Long.getTimeInMinutes(): String {
    // minutes is the whole count, not capped at 59, and the sub-second part is dropped: 3,725,000
    // ms gives "62:05".
    return toDuration(DurationUnit.MILLISECONDS).toComponents { minutes, seconds, nanoSeconds->
        val secondsFormatted = String.format(Locale.getDefault(), "%02d", seconds)
        val minutesFormatted = String.format(Locale.getDefault(), "%02d", minutes)
        "$minutesFormatted:$secondsFormatted"
    }
}

/**
 * Converts a hexadecimal string (base 16) to its corresponding ASCII character.
 *
 * This function first tries to map the input hexadecimal string to a predefined ASCII character
 * using a custom dictionary `hexToASCII`. If the hexadecimal string is not found in the dictionary,
 * it converts the hexadecimal value to its corresponding ASCII character using `toChar()`.
 *
 * @receiver String The hexadecimal string to be converted.
 * @return String The corresponding ASCII character as a string.
 */
fun String.convertHexToASCII(): String{
    // Table keys are uppercase and cover 00 to 2F only, so "0a" falls through to the parse and
    // yields the character with code 10.
    return hexToASCII[this] ?: Integer.parseInt(this, 16).toChar().toString()
}

/**
 * Converts the characteristic's properties from an integer to a readable string.
 *
 * This function checks which properties are set in the integer `properties`
 * and returns a comma-separated string of the corresponding property names.
 *
 * @param properties The integer value representing the characteristic's properties.
 * @return A string containing the readable property names.
 */
fun getCharacteristicProperties(properties: Int): String {
    // Only these six flags are listed, in this order; 0 gives an empty string.
    val result = mutableListOf<String>()

    if (properties and BluetoothGattCharacteristic.PROPERTY_READ != 0) {
        result.add("READ")
    }
    if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) {
        result.add("WRITE")
    }
    if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
        result.add("NOTIFY")
    }
    if (properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
        result.add("INDICATE")
    }
    if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) {
        result.add("WRITE_NO_RESPONSE")
    }
    if (properties and BluetoothGattCharacteristic.PROPERTY_BROADCAST != 0) {
        result.add("BROADCAST")
    }
    return result.joinToString(", ")
}

fun View.show(){
    this.visibility = View.VISIBLE
}

fun View.hide(){
    // GONE also frees the view's layout space, unlike INVISIBLE.
    this.visibility = View.GONE
}

/**
 * This function returns a String version of a ByteArray with the best possible representation,
 * whether [String] or [Hex String].
 */
fun ByteArray.toBestRepresentation() =
    if (decodeToString().all { it.isPrintable() }) {
        // decoded string
        decodeToString()
    } else {
        // hexString
        "0x${joinToString("") { String.format("%02x", it).uppercase() } }"
    }

/**
 * This function checks if this [Char] is printable.
 */
fun Char.isPrintable() = code in 0x20..0x7E || this in listOf('\n', '\r', '\t')

fun Int.status(): String {
    when(this){
        0 -> return "Good"
        1 -> return "Out of Sequence"
        2 -> return "Data size fault"
        3 -> return "Timeout"
        else -> return "Unknown"
    }
}

/**
 * This table differs from status(); 16 and any other unlisted code are shown as the number.
 */
fun Int.getStatus(): String{
    when(this){
        -1 -> return "Undefined"
        0 -> return "Busy"
        1 -> return "Good"
        2 -> return "Transaction Complete"
        3 -> return "ECU Inaccessible"
        4 -> return "Access Denied"
        5 -> return "Value Out of Range"
        6 -> return "No Active Can Bus"
        7 -> return "Checksum Error"
        8 -> return "Flash Loader Activation Error"
        9 -> return "Device Info Access Fault"
        10 -> return "Flash Download Request Fault"
        11 -> return "Flash Data Transfer Fault"
        12 -> return "Data Transfer Exit Fault"
        13 -> return "System Reset Fault"
        14 -> return "Flash Block is out of range"
        15 -> return "Flash Block Access Fault"
        17 -> return "Insufficient Resource"
        else -> return this.toString()
    }
}

fun hideKeyboard(context: Activity) {
    val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(context.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun ByteArray.toInt(): Int {
    // Bytes are read big-endian and unsigned, e.g. [0x01, 0x02] gives 258; an empty array gives 0,
    // and with a longer array only the last four bytes remain.
    return this.fold(0) { acc, byte -> (acc shl 8) or (byte.toInt() and 0xFF) }
}

/*
 * Decoded CAN frame as parseFrame returns it: hex ID text, flag bits ide and rtr, data length,
 * data bytes, cycle time and extended flag. equals and hashCode are written by hand because a data
 * class compares ByteArray by reference; contentEquals and contentHashCode make frames with the
 * same bytes equal.
 */
package com.zensanex.opensyde.viewmodel

data class Frame(
    val id: String,
    val ide: Int,
    val rtr: Int,
    val dataLength: Int,
    val data: ByteArray,
    val cycleTime: Int = 0,
    val extended: Boolean = false,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Frame

        if (id != other.id) return false
        if (ide != other.ide) return false
        if (rtr != other.rtr) return false
        if (dataLength != other.dataLength) return false
        if (!data.contentEquals(other.data)) return false
        if (cycleTime != other.cycleTime) return false
        return extended == other.extended
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + ide
        result = 31 * result + rtr
        result = 31 * result + dataLength
        result = 31 * result + data.contentHashCode()
        result = 31 * result + cycleTime
        result = 31 * result + extended.hashCode()
        return result
    }
}

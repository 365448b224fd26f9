/*
 * Holds one hex file's data as a mutable, serializable record: its size, address, validity flag,
 * raw byte chunks, and record lines both flat and grouped under string keys.
 */
package com.zensanex.opensyde.utils

import kotlinx.serialization.Serializable

@Serializable
data class HexFile(
    var size: Int = 0,
    var address: String = "",
    var isValidFile: Boolean = true,
    var byteArrayChunks: MutableList<ByteArray> = mutableListOf(),
    var flattenedRecords: MutableList<String> = mutableListOf(),
    var records: MutableMap<String, MutableList<String>> = mutableMapOf()
)

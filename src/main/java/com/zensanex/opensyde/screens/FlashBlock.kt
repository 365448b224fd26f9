package com.zensanex.opensyde.screens

import com.zensanex.opensyde.viewmodel.CharacteristicData
import java.util.ArrayList

/**
 * Flash data object to store basic information of each flash block
 *
 * @property nodeId Node Id for each flash block.
 * @property blockId Block id of current flash block.
 * @property properties Properties associated with current block.
 */
data class FlashBlock(
    val nodeId: String,
    val blockId: String = "",
    val properties: List<CharacteristicData> = ArrayList(),
    val appVersion: String = "",
    val appName: String = "",
)

/*
 * Display name and formatted value of one characteristic reading; value is mutable.
 */
package com.zensanex.opensyde.viewmodel

data class CharacteristicData(val name: String = "", var value: String = "")

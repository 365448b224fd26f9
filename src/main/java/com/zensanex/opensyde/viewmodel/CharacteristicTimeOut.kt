/*
 * Pairs a receive time with a cycle time in one immutable value.
 */
package com.zensanex.opensyde.viewmodel

data class CharacteristicTimeOut(val receivedAt: Long, val cycleTime: Int)

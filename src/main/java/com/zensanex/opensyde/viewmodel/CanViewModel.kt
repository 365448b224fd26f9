package com.zensanex.opensyde.viewmodel

private const val TAG = "CANViewModel"
private const val THREAD_SLEEP_DELAY = 1000L

/**
 * Set.contains is case-sensitive, so only lowercase suffixes match these entries.
 */
internal val PACKET_UUID_SUFFIXES = setOf("0c", "14", "1c", "24")

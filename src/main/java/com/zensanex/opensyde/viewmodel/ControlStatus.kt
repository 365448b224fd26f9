package com.zensanex.opensyde.viewmodel

/**
 * Defaults are false, zero queued and status zero; every field is mutable.
 */
data class ControlStatus(var activeMsg: Boolean = false, var queuedMsg: Int = 0, var msgStatus: Int = 0)

/*
 * Mutable bundle of control status fields, each defaulting to false or 0.
 */
package com.zensanex.opensyde.viewmodel

data class ControlStatus(
    var activeMsg: Boolean = false, var queuedMsg: Int = 0, var msgStatus: Int = 0,
    var rxFilterMatchingError: Boolean = false, var status: Int = 0, var count: Int = 0,
    var enabled: Boolean = false, var mode: Int = 0
)

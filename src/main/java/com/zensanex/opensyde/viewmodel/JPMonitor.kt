/*
 * Holds mutable monitor state: mode and status codes, rx filter settings, and message data as
 * strings.
 */
package com.zensanex.opensyde.viewmodel

/**
 * Every property has a default, so JPMonitor() yields zeros, empty strings and an empty list.
 */
data class JPMonitor(
    var operationMode: Int = 0,
    var controlStatus: Int = 0,

    var rxFilterPriority: Int = 0,
    var rxFilterSourceAddress: String = "",
    var rxFilterDestinationAddress: String = "",

    var rxMessageData: List<String> = ArrayList()
)

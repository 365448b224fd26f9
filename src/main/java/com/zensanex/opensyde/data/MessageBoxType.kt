/*
 * Lists the three message box modes, each paired with a capitalised text value.
 */
package com.zensanex.opensyde.data

enum class MessageBoxType(val value: String) {
    TRANSMIT("Transmit"),
    RECEIVE("Receive"),
    OFF("Off")
}

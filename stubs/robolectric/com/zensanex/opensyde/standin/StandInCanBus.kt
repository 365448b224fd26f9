// Stand-in for the CAN bus behind the adapter: its bit rate and the traffic of the nodes on it.
package com.zensanex.opensyde.standin

object StandInCanBus {
    /** The bit rate of the traffic on the bus, found by the adapter's auto detection. */
    var bitRate = 250_000

    fun install() {
        bitRate = 250_000
    }
}

// Stand-in for the adapter's J1939 transport protocol monitor (service 80310380).
package com.zensanex.opensyde.standin

object StandInJ1939 {
    fun install() {}

    /** A frame on the CAN bus, which the monitor hears. */
    fun hear(frame: StandInCanBus.Frame) {}
}

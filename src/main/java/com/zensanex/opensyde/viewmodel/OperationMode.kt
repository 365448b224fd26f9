/*
 * Two operation modes, each with a display label and a numeric code.
 */
package com.zensanex.opensyde.viewmodel

enum class OperationMode(val value: String, val data: Int) {
    RECEIVE("Receive",  2), STOP("Stop", 1)
}

/*
 * Texts for the firmware update steps. value is a var on enum constants, so ECUViewModel's
 * rewrites are shared process-wide; FINISH and COMPLETED start with the same text.
 */
package com.zensanex.opensyde.viewmodel

enum class ECUStatus(var value: String) {
    WAITING("Waiting for ECU to be ready..."),
    READY("ECU is now in programming mode. Starting to update the firmware"),
    IN_PROGRESS("ECU firmware update in progress..."),
    FINISH("ECU firmware update completed successfully"),
    COMPLETED("ECU firmware update completed successfully"),
    FAILED("ECU firmware update failed")
}

/*
 * Holds whether a dialog is shown, together with its message text.
 */
package com.zensanex.opensyde.viewmodel

data class WorkInfo(
    var showDialog: Boolean = false,
    var message: String = ""
)

/*
 * Error text for the flash block screen and whether its dialog shows.
 */
package com.zensanex.opensyde.viewmodel

data class FlashError(val message: String = "", var showDialog: Boolean = false)

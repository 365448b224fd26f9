/*
 * Holds mutable filter text and whether it applies, enabled by default.
 */
package com.zensanex.opensyde.viewmodel

data class AddressFilter(var value: String = "", var isEnabled: Boolean = true)

/*
 * An integer value with an enabled flag. Defaults are zero and enabled.
 */
package com.zensanex.opensyde.viewmodel

data class PriorityFilter(
    var value: Int = 0, var isEnabled: Boolean = true
)

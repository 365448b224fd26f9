/*
 * Resets the view model when given true; false does nothing.
 */
package com.zensanex.opensyde.viewmodel

internal class ResetHandler(private val viewModel: CanViewModel) {
    suspend fun handle(flag: Boolean) {
        if (flag) {
            viewModel.reset()
        }
    }
}

/*
 * Forwards message box lists to the view model only after reading is done, and drops earlier ones.
 */
package com.zensanex.opensyde.viewmodel

import com.zensanex.opensyde.data.MessageBox

internal class MessageBoxListHandler(private val viewModel: CanViewModel) {
    suspend fun handle(mbox: List<MessageBox>) {
        if (viewModel.doneReading) {
            viewModel.onMessageBoxUpdated(mbox)
        }
    }
}

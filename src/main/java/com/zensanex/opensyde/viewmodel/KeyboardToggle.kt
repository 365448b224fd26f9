/*
 * Callback that closes the keyboard through the view model's manager when given 0 and opens it for
 * any other value.
 */
package com.zensanex.opensyde.viewmodel

internal class KeyboardToggle(
    private val viewModel: JpViewModel,
) : suspend (Int) -> Unit {

    override suspend fun invoke(
        value: Int,
    ) {
        if (value == 0) {
            viewModel.manager.closeKeyboard()
        } else {
            viewModel.manager.openKeyboard()
        }
    }
}

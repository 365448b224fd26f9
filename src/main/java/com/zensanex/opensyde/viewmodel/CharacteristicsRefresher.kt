/*
 * Callback that ignores its Boolean argument and always asks the view model to process its
 * characteristics.
 */
package com.zensanex.opensyde.viewmodel

internal class CharacteristicsRefresher(
    private val viewModel: JpViewModel,
) : suspend (Boolean) -> Unit {

    override suspend fun invoke(
        value: Boolean,
    ) {
        viewModel.processCharacteristics()
    }
}

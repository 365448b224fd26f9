/*
 * Shows a hex keypad and sends its delete, backspace, done and key-press events straight to the
 * view model's matching hex handlers, keeping no state of its own.
 */
package com.zensanex.opensyde.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zensanex.opensyde.screens.can_monitor.CanHexKeyboard
import com.zensanex.opensyde.viewmodel.JpViewModel

@Composable
fun HexDecimalKeyboard(
    viewModel: JpViewModel,
    modifier: Modifier = Modifier
){
    CanHexKeyboard(
        onDelete = viewModel::onHexDelete,
        onBackspace = viewModel::onHexBackspace,
        onDone = viewModel::onHexDone,
        onKeyPress = viewModel::onHexKeyPress
    )
}

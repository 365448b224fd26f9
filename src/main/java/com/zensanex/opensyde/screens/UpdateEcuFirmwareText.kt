/*
 * Draws the "Update ECU Firmware" label through an invoke operator, so the object is called like a
 * composable inside a Row, such as a Button's content.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object UpdateEcuFirmwareText {
        /**
         * Style and colours come from the current MaterialTheme, so the label follows whatever
         * theme wraps it.
         */
        @Composable
        operator fun invoke(
            content: RowScope,
        ) {
            // 5dp of padding on every side, in titleMedium, sets this label apart from the plain
            // button labels.
            Text(
                text = "Update ECU Firmware",
                modifier = Modifier.padding(5.dp),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }

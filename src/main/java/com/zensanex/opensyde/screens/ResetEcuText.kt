/*
 * Draws the "Reset ECU" text through an invoke operator, so the object is called like a composable
 * function from inside a Column.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ResetEcuText {
        /**
         * The padding is set on the Text itself, so the space it adds belongs to the label
         * whatever holds it.
         */
        @Composable
        operator fun invoke(
            content: ColumnScope,
        ) {
            // Takes a ColumnScope, unlike the row labels. It pads 10dp vertically and 8dp
            // horizontally and uses titleSmall.
            Text(
                text = "Reset ECU",
                modifier = Modifier.padding(vertical = 10.dp, horizontal = 8.dp),
                style = MaterialTheme.typography.titleSmall
            )
        }
    }

/*
 * Draws the "Okay" label as a composable object: writing OkayText(scope) runs invoke, which emits
 * one Text with default styling.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object OkayText {
        @Composable
        operator fun invoke(
            content: RowScope,
        ) {
            // Matches RowScope content slots. The label is a fixed, unlocalized literal.
            Text(
                text = "Okay",
            )
        }
    }

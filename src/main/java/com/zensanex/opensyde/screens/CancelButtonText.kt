/*
 * Renders a Cancel label; the object is invoked like a function that takes the RowScope a button
 * content slot provides.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object CancelButtonText {
        /**
         * Matches content slots typed on RowScope. The label is a fixed, unlocalized literal.
         */
        @Composable
        operator fun invoke(
            content: RowScope,
        ) {
            Text(
                text = "Cancel",
            )
        }
    }

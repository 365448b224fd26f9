/*
 * Draws the top-bar title text OpenSYDE in the theme's titleLarge style, called by name through
 * the object's invoke operator.
 */
package com.zensanex.opensyde.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object EcuFirmwareUpdateTitle {
        @Composable
        operator fun invoke() {
            // A fixed literal rather than a string resource, so this title is never translated.
            Text(
                text = "OpenSYDE",
                style = MaterialTheme.typography.titleLarge
            )
        }
    }

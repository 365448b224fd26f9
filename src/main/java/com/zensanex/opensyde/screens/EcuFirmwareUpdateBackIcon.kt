/*
 * Draws a left arrow that flips in right-to-left layouts; it has no click handling of its own,
 * which belongs to whatever holds it.
 */
package com.zensanex.opensyde.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object EcuFirmwareUpdateBackIcon {
        @Composable
        operator fun invoke() {
            // Screen readers announce this icon as "Back". The literal is not localized.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = "Back",
            )
        }
    }

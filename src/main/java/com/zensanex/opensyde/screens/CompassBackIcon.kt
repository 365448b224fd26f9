/*
 * Draws an auto-mirrored left arrow for the tool screens' back button; it has no click handler, so
 * the IconButton in ToolScreen that wraps it handles navigation.
 */
package com.zensanex.opensyde.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object CompassBackIcon {
        @Composable
        operator fun invoke() {
            // Accessibility services announce "Back" for this icon. The literal is not localized.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = "Back",
            )
        }
    }

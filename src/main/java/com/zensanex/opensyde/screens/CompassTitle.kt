/*
 * Supplies the compass screen's top-bar title, which CompassScreen passes to ToolScreen, drawn in
 * the theme's titleLarge style.
 */
package com.zensanex.opensyde.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zensanex.opensyde.R

internal object CompassTitle {
        @Composable
        operator fun invoke() {
            // The title comes from a string resource, so it follows the device locale.
            Text(
                text = stringResource(id = R.string.rotary_position_encoder),
                style = MaterialTheme.typography.titleLarge
            )
        }
    }

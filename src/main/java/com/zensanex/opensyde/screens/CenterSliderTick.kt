/*
 * Draws the centre mark of CenterSlider between the slider's two halves, matching the active bar's
 * 24dp height above the 20dp track.
 */
package com.zensanex.opensyde.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A 2dp by 24dp tick mark drawn in the primary color.
 */
internal object CenterSliderTick {
    @Composable
    operator fun invoke() {
        // alpha 1.0f keeps the primary colour fully opaque, and CircleShape on a 2dp width rounds
        // the mark's ends.
        Box(
            modifier = Modifier
                .height(24.dp)
                .width(2.dp)
                .background(
                    MaterialTheme.colorScheme.primary.copy(
                        alpha = 1.0f
                    ), CircleShape
                )
        )
    }
}

package com.zensanex.opensyde.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Draws the slider's track and then its active section. The section builder receives
 * ComposableSingletonsCenterSliderKt.bar to draw the bar.
 */
internal object CenterSliderTrack {
    // Draws the slider track, then lets the caller draw the active section on top of it.
    @Composable
    operator fun invoke(
        activeSection: @Composable (@Composable (Boolean) -> Unit) -> Unit
    ) {
        // The track is 20dp tall, 4dp shorter than the 24dp bar.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp)
                .background(
                    MaterialTheme.colorScheme.onSurface.copy(0.2f),
                    CircleShape
                )
        )
        // The bar is drawn in the primary colour when passed true. When passed false, it keeps its size
        // but is transparent.
        activeSection(ComposableSingletonsCenterSliderKt.bar)
    }
}
